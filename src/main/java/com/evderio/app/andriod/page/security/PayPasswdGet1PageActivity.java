/*
 * First step of payment-password recovery: the user enters a name and an ID number, and the button
 * enables only when both pass local checks. Tapping it asks the Authorization service to validate
 * that pair for the current user. On success the returned user data is merged with the locally
 * held password and status, saved, and reloaded into mUser. A dialog then offers the user's email
 * and/or mobile; choosing one requests a verification code through VerifyCode. A success code
 * opens PayPasswdGet2PageActivity with that address as receiver and finishes this screen.
 */
package com.evderio.app.andriod.page.security;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.authz.Authorization;
import com.iherus.evderio.webservice.security.VerifyCode;
import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.utils.HttpUtils.OnSuccessListener;
import com.evderio.app.andriod.utils.HttpUtils.OnWebGetListener;
import com.evderio.app.andriod.utils.IdCardUtils;
import com.evderio.app.andriod.vo.Json;

import java.util.Locale;
import java.util.Map;

/**
 * 密码找回
 */
public class PayPasswdGet1PageActivity extends BaseActivity implements
		OnClickListener {

	private EditText mName;
	private EditText mIdcard;
	private Button mButton;

	/**
	 * Snapshots of the two fields, refreshed by checkEditText on every edit; validateRName sends
	 * these values rather than reading the views again.
	 */
	private String mNameText = "";
	private String mIdcardText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_settings_account_security_get_1);
	}

	/**
	 * Called from resumeData rather than onCreate, so the button and watchers are only wired once
	 * that runs. Both watchers call checkEditText after each change, so the button state always
	 * reflects both fields together.
	 */
	private void initViews(){
		mName = (EditText) findViewById(R.id.my_settings_account_security_name);
		mIdcard = (EditText) findViewById(R.id.my_settings_account_security_idcard);
		mButton = (Button) findViewById(R.id.my_settings_account_security_next);
		mButton.setOnClickListener(this);

		mName.addTextChangedListener(new TextWatcher() {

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
				checkEditText();
			}
		});

		mIdcard.addTextChangedListener(new TextWatcher() {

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
				checkEditText();
			}
		});
	}
	
	/**
	 * The button is enabled only when the name has at least two characters and the upper-cased ID
	 * passes IdCardUtils. For example, name "A" keeps it disabled whatever the ID is. The matching
	 * drawable is set alongside setEnabled so the look follows the state.
	 */
	private void checkEditText(){
		mNameText = mName.getText().toString();
		mIdcardText = mIdcard.getText().toString();

		boolean valid = true;
		if(mNameText.length() < 2){
			valid = false;
		}
		
		if (!new IdCardUtils(mIdcardText.toUpperCase(Locale.CHINESE)).validate()) {
			valid = false;
		}
		if (!valid) {
			mButton.setEnabled(false);
			mButton.setBackgroundResource(R.drawable.shape_all_3dp_btn_disable_click);
		} else {
			mButton.setEnabled(true);
			mButton.setBackgroundResource(R.drawable.selector_btn_click);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_settings_account_security_next:
			validateRName();
			break;
		default:
			break;
		}
	}

	/**
	 * The request runs through HttpUtils.webGet with a communicating message. If the reply or its
	 * data is null, nothing follows and the method dialog is not shown.
	 */
	private void validateRName() {
		HttpUtils.webGet(this, getString(R.string.text_communicating),
				new OnWebGetListener() {

					@Override
					public String onWebGet(HessianProxyFactory factory)
							throws Exception {
						return ((Authorization) factory.create(Authorization.class, Gateway.AUTHENTICATE))
								.validateRName("YOUR_APP_KEY",
										mUser.getId(), mNameText, mIdcardText);
					}
				}, new OnSuccessListener() {

					@Override
					public void onSuccess(Json json) {
						if (json != null && json.getData() != null) {
							// 验证成功
							Map<String, Object> map = (Map<String, Object>) json.getData();
							// The returned map replaces the stored user, so password and status
							// are copied from the current mUser first to keep them. mUser is then
							// reloaded from the DAO, so selectMethod sees the updated email and
							// mobile.
							map.put("password", mUser.getPassword());
							map.put("status", mUser.getStatus());
							mUserDao.saveOrReplace(map);
							mUser = mUserDao.get();

							selectMethod();
						}
					}
				});
	}

	@Override
	public void resumeData() {
		initViews();
	}

	private AlertDialog mChooseMethodDialog;

	/**
	 * Builds the channel chooser. A contact that is null hides its row and the divider; otherwise
	 * tapping the row sends a code to it. With both null, the dialog opens with neither row.
	 */
	protected void selectMethod() {
		View view = getLayoutInflater().inflate(
				R.layout.select_validate_method_dialog, null, false);
		mChooseMethodDialog = new AlertDialog.Builder(this).setView(view)
				.create();

		TextView email = (TextView) view
				.findViewById(R.id.validate_method_email_text);
		if (mUser.getEmail() == null) {
			view.findViewById(R.id.validate_method_email).setVisibility(View.GONE);
			view.findViewById(R.id.validate_method_line).setVisibility(
					View.GONE);
		} else {
			email.setText(mUser.getEmail());
			view.findViewById(R.id.validate_method_email).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Blocks repeat taps from sending several emails while one request is
							// pending.
							if (!emailRequested) {
								emailRequested = true;

								toastSending();
								sendEmailVcode(mUser.getEmail());
							}
						}
					});
		}

		TextView mobile = (TextView) view
				.findViewById(R.id.validate_method_mobile_text);
		if (mUser.getMobile() == null) {
			view.findViewById(R.id.validate_method_mobile).setVisibility(View.GONE);
			view.findViewById(R.id.validate_method_line).setVisibility(
					View.GONE);
		} else {
			mobile.setText(mUser.getMobile());
			view.findViewById(R.id.validate_method_mobile).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!mobileRequested) {
								mobileRequested = true;

								toastSending();
								sendSMSVcode(mUser.getMobile());
							}
						}
					});
		}

		mChooseMethodDialog.show();
	}

	/**
	 * Set while a channel's code is on its way; a refused send clears it so that channel can be
	 * tried again.
	 */
	private boolean emailRequested, mobileRequested;

	private void toastSending() {
		Toast.makeText(mContext, getString(R.string.text_sending_checkcode),
				Toast.LENGTH_SHORT).show();
	}

	private void toastSent() {
		Toast.makeText(mContext, getString(R.string.text_sent_checkcode),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The server reports success as code 2, read through Common.toInteger. Any other code re-arms
	 * the email row and shows the server's msg text. A null reply or null data takes neither
	 * branch, so emailRequested stays set.
	 */
	private void sendEmailVcode(final String email) {
		HttpUtils.webGet(this, new OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				return ((VerifyCode) factory.create(VerifyCode.class, Gateway.VERIFICATION))
						.sendMailVcode("YOUR_APP_KEY", email, mUser.getUname(),
								VerifyCode.EmailType.MODIFYPWD);
			}
		}, new OnSuccessListener() {

			@Override
			public void onSuccess(Json json) {
				if (json != null && json.getData() != null) {
					Map<String, Object> map = (Map<String, Object>) json.getData();
					if (Common.toInteger(map.get("code")) == 2) {
						toastSent();

						// 跳入填写验证码页
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The address the code went to travels as FLAG_RECEIVER so step 2 can
						// check the code against it. The dialog is dismissed before finish so it
						// does not outlive the activity.
						intent.setClassName(mContext,
								PayPasswdGet2PageActivity.class.getName());
						intent.putExtra(PayPasswdGet2PageActivity.FLAG_RECEIVER,
								email);
						startActivity(intent);
						mChooseMethodDialog.dismiss();
						finish();
					} else {
						emailRequested = false;
						onHttpToast(map.get("msg") + "");
					}
				}
			}
		});
	}

	/**
	 * Same flow as sendEmailVcode but for the mobile number, except that the success code is
	 * compared as the string "2".
	 */
	private void sendSMSVcode(final String mobile) {
		HttpUtils.webGet(this, new OnWebGetListener() {

			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				return ((VerifyCode) factory.create(VerifyCode.class, Gateway.VERIFICATION))
						.sendSmsVcode("YOUR_APP_KEY", mobile, VerifyCode.MobileType.MODIFYPWD);
			}
		}, new OnSuccessListener() {

			@Override
			public void onSuccess(Json json) {
				if (json != null && json.getData() != null) {
					Map<String, String> map = (Map<String, String>) json
							.getData();
					if (map.get("code").equals("2")) {
						toastSent();

						// 跳入填写验证码页
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName(mContext,
								PayPasswdGet2PageActivity.class.getName());
						intent.putExtra(PayPasswdGet2PageActivity.FLAG_RECEIVER,
								mobile);
						startActivity(intent);
						mChooseMethodDialog.dismiss();
						finish();
					} else {
						mobileRequested = false;
						onHttpToast(map.get("msg") + "");
					}
				}
			}
		});
	}
}
