package com.evderio.app.andriod.page.account;

import com.evderio.app.andriod.BaseActivity;

public class YJAccountRelatedPageActivity extends BaseActivity {

	@Override
	public void resumeData() {
	}
}
