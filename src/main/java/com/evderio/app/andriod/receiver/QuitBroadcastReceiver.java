/*
 * Finishes the Activity passed to its constructor whenever a broadcast arrives, so any screen that
 * registers one can be closed by sending that broadcast.
 */
package com.evderio.app.andriod.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * @Description 在任意Activity都可以调用此广播来退出
 */
public class QuitBroadcastReceiver extends BroadcastReceiver {

	public QuitBroadcastReceiver(Activity activity){
		this.mActivity = activity;
	}
	
	private Activity mActivity;
	@Override
	public void onReceive(Context context, Intent intent) {
		mActivity.finish();
	}

}
