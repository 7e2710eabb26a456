/*
 * Reports connectivity through ConnectivityManager in three forms. Two come from the active
 * network: a boolean and a 0/1 int. The third is a signed code from the first Wi-Fi or mobile
 * network in the system's list, using the five constants. The first two methods print and swallow
 * any exception, then report no connection.
 */
package com.evderio.app.andriod.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * 网络检测工具类
 */
public class NetworkUtils {
	/**
	 * Wifi连接状态
	 */
	public static final int WIFI_NETWORK_CONNECTED = 1;
	/**
	 * Wifi不可用，包括断网状况
	 */
	public static final int WIFI_NETWORK_UNAVAILABLE = -1;
	/**
	 * 移动数据连接状态
	 */
	public static final int MOBILE_NETWORK_CONNECTED = 2;
	/**
	 * 移动数据不可用，包括断网状况
	 */
	public static final int MOBILE_NETWORK_UNAVAILABLE = -2;
	/**
	 * 网络不可用，断网状态
	 */
	public static final int NETWORK_UNAVAILABLE = 0;
	
	
	/**
	 * 检测手机网络是否可用，包括Wifi和移动数据
	 * @param context
	 * @return 返回网络状态， true表示有网络连接， false表示没有网络连接
	 */
	public static boolean IsNetWorkEnable(Context context) {
		// True only when an active network exists, is connected and is in the CONNECTED state; a
		// null context throws inside the try and gives false.
		boolean flag = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null)
			{
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if((info != null) && (info.isConnected()) && (info.getState() == NetworkInfo.State.CONNECTED))
					flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 检测手机网络状态，包括Wifi和移动数据
	 * @param context
	 * @return 返回网络状态， 0表示没有网络连接， 1表示有网络连接
	 */
	public static int networkState(Context context) {
		// Same check as IsNetWorkEnable, returning 1 for true and 0 for false.
		int flag = 0;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null)
			{
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if((info != null) && (info.isConnected()) && (info.getState() == NetworkInfo.State.CONNECTED))
					flag = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 检测当前网络状态，支持Android API 21以上
	 * @param context
	 * @return 返回网络状态，0表示没有网络连接状态，正数表示网络连接状态，负数表示断网状态
	 */
	@SuppressLint("NewApi")
	public static int networkState2(Context context){
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Network[] networks = connectivityManager.getAllNetworks();
			// Returns on the first Wi-Fi or mobile entry, so list order decides: a disconnected
			// Wi-Fi listed before a connected mobile network gives -1. Other types are skipped,
			// and a null context, an empty list or only other types give 0.
			for (int i = 0; i < networks.length; i++) {
				Network network = networks[i];
				NetworkInfo ni = connectivityManager.getNetworkInfo(network);
				if (ni == null) {
					// the network went away after it was listed
					continue;
				}
				
				if (ni.getType() == ConnectivityManager.TYPE_WIFI) {// Wifi
					return ((ni.isAvailable() && ni.getState() == NetworkInfo.State.CONNECTED) ? WIFI_NETWORK_CONNECTED : WIFI_NETWORK_UNAVAILABLE);
				} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {// 移动数据
					return ((ni.isAvailable() && ni.getState() == NetworkInfo.State.CONNECTED) ? MOBILE_NETWORK_CONNECTED : MOBILE_NETWORK_UNAVAILABLE);
				}
				
			}
		}
		return NETWORK_UNAVAILABLE;
	}
}
