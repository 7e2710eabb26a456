package com.evderio.app.andriod.page.account;

import com.evderio.app.andriod.BaseActivity;

public class ExtraAccountPurchasePageActivity extends BaseActivity {

	@Override
	public void resumeData() {
	}
}
