/*
 * Second step of payment-password recovery: the user types the verification code sent in step 1,
 * and the button enables only at exactly six characters. Tapping it asks VerifyCode.checkVcode to
 * match the code against the receiver passed in the FLAG_RECEIVER extra. A true result opens
 * ConfirmPaymentPasswordPageActivity in reset mode and finishes this screen; anything else shows a
 * checkcode error toast.
 */
package com.evderio.app.andriod.page.security;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.caucho.hessian.client.HessianProxyFactory;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.security.VerifyCode;
import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.page.wallet.ConfirmPaymentPasswordPageActivity;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.utils.HttpUtils.OnSuccessListener;
import com.evderio.app.andriod.utils.HttpUtils.OnWebGetListener;
import com.evderio.app.andriod.vo.Json;

/**
 * 密码找回，输入验证码
 */
public class PayPasswdGet2PageActivity extends BaseActivity implements OnClickListener {
	/**
	 * Intent extra key holding the email or mobile the code was sent to; PayPasswdGet1PageActivity
	 * fills it in.
	 */
	public static final String FLAG_RECEIVER = "receiver";

	private Button mNext2;
	private EditText mCheckcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_settings_account_security_get_2);
	}

	/**
	 * Called from resumeData; it also raises the soft keyboard on the code field.
	 */
	private void initViews() {
		mNext2 = (Button) findViewById(R.id.my_settings_account_security_next2);
		mNext2.setOnClickListener(this);

		mCheckcode = (EditText) findViewById(R.id.my_settings_account_security_checkcode);
		Common.showSoftInput(this, mCheckcode);
		mCheckcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly six characters enables the button; for example, 5 or 7 characters
				// disable it again.
				if (s.length() == 6) {
					mNext2.setEnabled(true);
					mNext2.setBackgroundResource(R.drawable.shape_all_3dp_btn_click);
				}else{
					mNext2.setEnabled(false);
					mNext2.setBackgroundResource(R.drawable.shape_all_3dp_btn_disable_click);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_settings_account_security_next2:
			validateVcode(mCheckcode.getText().toString());
			break;
		default:
			break;
		}

	}
	
	/**
	 * The receiver is read from the launching intent at request time. Success needs data that is
	 * Boolean true, so a null reply, null data or false all take the error branch.
	 */
	private void validateVcode(final String code){
		HttpUtils.webGet(this, new OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				return ((VerifyCode) factory.create(VerifyCode.class, Gateway.VERIFICATION))
						.checkVcode("YOUR_APP_KEY",
								getIntent().getStringExtra(FLAG_RECEIVER), code);
			}
		}, new OnSuccessListener(){
			@Override
			public void onSuccess(Json json) {
				if(json != null && json.getData() != null && (Boolean)json.getData()){
					// 跳入输入密码页
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName(mContext, ConfirmPaymentPasswordPageActivity.class.getName());
					// The recovery flow opens the payment password page to reset it; the
					// management page sends TYPE_MODIFY for its modify entry.
					intent.putExtra("type", ConfirmPaymentPasswordPageActivity.TYPE_RESET);
					startActivity(intent);
					finish();
				}else{
					onHttpToast(getString(R.string.text_checkcode_error));
				}
			}
		});
	}

	@Override

	public void resumeData() {
		initViews();
	}

}
