package com.evderio.app.andriod.page.security;

import com.evderio.app.andriod.BaseActivity;

public class SecurityRealNamePageActivity extends BaseActivity {

	@Override
	public void resumeData() {
	}
}
