/*
 * Plain stand-in for the push service SDK, which is not rebuilt: it only records whether push
 * work was last resumed or stopped.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public final class PushManager {
	private static boolean enabled;

	public static void resumeWork(Context context) {
		enabled = true;
	}

	public static void stopWork(Context context) {
		enabled = false;
	}

	public static boolean isPushEnabled(Context context) {
		return enabled;
	}

	private PushManager() {
	}
}
