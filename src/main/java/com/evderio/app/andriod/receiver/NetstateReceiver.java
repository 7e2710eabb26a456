package com.evderio.app.andriod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.evderio.app.andriod.R;

/**
 * Shows one long toast for each connectivity broadcast, saying which network, if any, is
 * connected.
 */
public class NetstateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprsNetworkInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// Mobile is tested before Wi-Fi, so when both report connected only the mobile-network
		// toast appears.
		// A device without a mobile or Wi-Fi radio has no info for it: that network is not connected.
		boolean gprsConnected = gprsNetworkInfo != null && gprsNetworkInfo.isConnected();
		boolean wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
		if(!gprsConnected && !wifiConnected){
			Toast.makeText(context, context.getString(R.string.network_disconnected), Toast.LENGTH_LONG).show();
		}else if(gprsConnected){
			Toast.makeText(context, "正在使用移动网络！", Toast.LENGTH_LONG).show();
		}else if(wifiConnected){
			Toast.makeText(context, "正在使用WIFI网络。", Toast.LENGTH_LONG).show();
		}
	}

}
