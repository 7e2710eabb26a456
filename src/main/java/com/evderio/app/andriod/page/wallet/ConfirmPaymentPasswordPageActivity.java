package com.evderio.app.andriod.page.wallet;

import com.evderio.app.andriod.BaseActivity;

public class ConfirmPaymentPasswordPageActivity extends BaseActivity {

	@Override
	public void resumeData() {
	}
}
