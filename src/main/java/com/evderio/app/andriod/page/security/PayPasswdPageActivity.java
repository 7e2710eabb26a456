/*
 * Payment-password menu with two entries: modify opens ConfirmPaymentPasswordPageActivity with
 * TYPE_MODIFY, and recover opens PayPasswdGet1PageActivity.
 */
package com.evderio.app.andriod.page.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.page.wallet.ConfirmPaymentPasswordPageActivity;

/**
 * 支付密码管理
 */
public class PayPasswdPageActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_settings_account_security_paypasswd);
	}

	/**
	 * Each flag blocks a second launch from repeated taps until resumeData clears it.
	 */
	private boolean getRequested,modifyRequested;
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		switch (v.getId()) {
		case R.id.my_settings_account_security_paypasswd_modify:
			if(!modifyRequested){
				modifyRequested = true;
				intent.setClassName(mContext, ConfirmPaymentPasswordPageActivity.class.getName());
				intent.putExtra("type", ConfirmPaymentPasswordPageActivity.TYPE_MODIFY);
				startActivity(intent);
			}
			break;
		case R.id.my_settings_account_security_paypasswd_get:
			if(!getRequested){
				getRequested = true;
				intent.setClassName(mContext, PayPasswdGet1PageActivity.class.getName());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void resumeData() {
		// Clearing the flags here lets each entry launch again once this runs. Click listeners are
		// attached here rather than in onCreate.
		getRequested = false;
		modifyRequested = false;
		
		findViewById(R.id.my_settings_account_security_paypasswd_modify).setOnClickListener(this);
		findViewById(R.id.my_settings_account_security_paypasswd_get).setOnClickListener(this);
	}

	
	
}
