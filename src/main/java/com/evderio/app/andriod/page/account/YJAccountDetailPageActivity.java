package com.evderio.app.andriod.page.account;

import com.evderio.app.andriod.BaseActivity;

public class YJAccountDetailPageActivity extends BaseActivity {

	@Override
	public void resumeData() {
	}
}
