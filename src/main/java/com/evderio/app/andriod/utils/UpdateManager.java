package com.evderio.app.andriod.utils;

import android.content.Context;

public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdate() {
	}
}
