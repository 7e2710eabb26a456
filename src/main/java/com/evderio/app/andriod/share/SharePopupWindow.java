package com.evderio.app.andriod.share;

import android.content.Context;

public class SharePopupWindow {

	public SharePopupWindow(Context context) {
	}

	public void initShareParams(ShareVo vo) {
	}

	public void share(int type) {
	}
}
