/*
 * Colours an activity's status bar from a colour resource, but only after tinting is enabled and
 * only on API 21 or later; otherwise the call does nothing.
 */
package com.evderio.app.andriod.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Tints the status bar of an activity with a colour.
 */
public class SystemBarTintManager {

	private Activity mActivity;
	private boolean mEnabled;

	public SystemBarTintManager(Activity activity) {
		mActivity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		// Must be set before setStatusBarTintResource; enabling later does not repaint the bar.
		mEnabled = enabled;
	}

	public void setStatusBarTintResource(int res) {
		if (mEnabled && Build.VERSION.SDK_INT >= 21) {
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			mActivity.getWindow().setStatusBarColor(Common.getColor(mActivity.getResources(), res));
		}
	}
}
