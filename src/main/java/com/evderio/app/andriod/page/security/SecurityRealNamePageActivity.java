/*
 * Submits the user's real name and ID number for verification. A name shorter than two characters
 * or an ID that IdCardUtils rejects is refused on the device, and no request is sent. Otherwise
 * Authorization.authenticateRName is called through HttpUtils.webGet. On a "SUCCESS" reply the
 * verified details are written to the local user-info store and reloaded before the page closes.
 */
package com.evderio.app.andriod.page.security;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.caucho.hessian.client.HessianProxyFactory;
import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.utils.IdCardUtils;
import com.evderio.app.andriod.vo.Json;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.authz.Authorization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 实名认证: the real name and ID number, checked here and recorded by the server; the user's
 * user_info then holds authstate 1.
 */
public class SecurityRealNamePageActivity extends BaseActivity implements View.OnClickListener {

	private EditText mName;
	private EditText mIdcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_settings_account_security_realname_auth);
		mName = (EditText) findViewById(R.id.my_settings_account_security_realname_auth_name);
		mIdcard = (EditText) findViewById(R.id.my_settings_account_security_realname_auth_id);
		findViewById(R.id.my_settings_account_security_realname_auth_submit).setOnClickListener(this);
	}

	@Override
	public void resumeData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.my_settings_account_security_realname_auth_submit) {
			finish();
			return;
		}
		final String name = mName.getText().toString().trim();
		// Upper-casing turns a typed lowercase x check character into X, the only letter
		// IdCardUtils' pattern accepts; the same upper-cased value is what gets sent and stored.
		final String idcard = mIdcard.getText().toString().trim().toUpperCase(Locale.CHINESE);
		// Both checks fail with the same prompt, e.g. a one-character name is refused even with a
		// valid ID.
		if (name.length() < 2 || !new IdCardUtils(idcard).validate()) {
			onHttpToast(getString(R.string.realname_auth_failure_prompt));
			return;
		}
		HttpUtils.webGet(this, getString(R.string.text_communicating), new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				Authorization authorization = (Authorization) factory.create(Authorization.class, Gateway.AUTHENTICATE);
				return authorization.authenticateRName("YOUR_APP_KEY", mUser.getId(), name, idcard);
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				if ("SUCCESS".equals(json.getData())) {
					// The row stores id, authstate 1, name and ID number, replacing any earlier
					// row for this user.
					Map<String, Object> info = new HashMap<String, Object>();
					info.put("id", mUser.getId());
					info.put("authstate", 1);
					info.put("name", name);
					info.put("idcard", idcard);
					mUserInfoDao.saveOrReplace(info);
					// Reloading after the save makes mUserInfo reflect the new row instead of the
					// state read when the activity started.
					mUserInfo = mUserInfoDao.get();
					onHttpToast(getString(R.string.my_profile_already_certified));
					finish();
				}
			}
		});
	}
}
