/*
 * Registers a QuitBroadcastReceiver for the app's exit action in onCreate and unregisters it in
 * onDestroy. Every page built on this class can therefore be closed by one broadcast while it is
 * alive.
 */
package com.evderio.app.andriod;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evderio.app.andriod.receiver.QuitBroadcastReceiver;

/**
 * Base of the pages made of fragments; closes on the exit broadcast.
 */
public class BaseFragmentActivity extends FragmentActivity {

	private QuitBroadcastReceiver mQuitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQuitReceiver = new QuitBroadcastReceiver(this);
		registerReceiver(mQuitReceiver, new IntentFilter("com.evderio.app.action.exit"));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(mQuitReceiver);
		super.onDestroy();
	}
}
