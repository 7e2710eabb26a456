package com.evderio.app.andriod.qrcode;

import com.evderio.app.andriod.BaseActivity;

public class CaptureActivity extends BaseActivity {

	@Override
	public void resumeData() {
	}
}
