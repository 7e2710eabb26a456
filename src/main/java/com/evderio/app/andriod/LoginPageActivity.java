/*
 * Login page. It first checks locally that the trimmed name and the password are not empty, then
 * calls the server's login through HttpUtils with a loading message. On success it stores the
 * returned user map with status 1 as the current user and gathers phone info. It then starts the
 * main page with a "from" extra naming this class and finishes.
 */
package com.evderio.app.andriod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.caucho.hessian.client.HessianProxyFactory;
import com.evderio.app.andriod.sms.ObtainPhoneInfo;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.vo.Json;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.authz.Authorization;

import java.util.Map;

/**
 * 登录页面: the name and password are checked by the server; the user's record is saved with
 * status 1 (logged in) and the main page opens.
 */
public class LoginPageActivity extends BaseActivity implements View.OnClickListener {

	private EditText mUname;
	private EditText mPasswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login);
		mUname = (EditText) findViewById(R.id.login_uname);
		mPasswd = (EditText) findViewById(R.id.login_passwd);
		findViewById(R.id.login_btn).setOnClickListener(this);
	}

	@Override
	public void resumeData() {
	}

	@Override
	public void onClick(View v) {
		// The only other click routed here is the action bar's return button, through
		// BaseActivity, so any other id closes the page.
		if (v.getId() != R.id.login_btn) {
			finish();
			return;
		}
		// Only the name is trimmed; the password is sent exactly as typed, including any spaces.
		final String uname = mUname.getText().toString().trim();
		final String passwd = mPasswd.getText().toString();
		if (uname.length() == 0) {
			onHttpToast(getString(R.string.login_username_null));
		} else if (passwd.length() == 0) {
			onHttpToast(getString(R.string.login_password_null));
		} else {
			HttpUtils.webGet(this, getString(R.string.loading), new HttpUtils.OnWebGetListener() {
				@Override
				public String onWebGet(HessianProxyFactory factory) throws Exception {
					return ((Authorization) factory.create(Authorization.class, Gateway.AUTHENTICATE)).login("YOUR_APP_KEY",
							uname, passwd);
				}
			}, new HttpUtils.OnSuccessListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Json json) {
					// The server data is treated as the user's field map. Status is added before
					// saving, so the stored row marks the logged-in user.
					Map<String, Object> user = (Map<String, Object>) json.getData();
					user.put("status", 1);
					mUserDao.saveOrReplace(user);
					// Reads the stored user back, so mUser holds the saved row rather than the raw
					// map.
					mUser = mUserDao.get();
					new ObtainPhoneInfo(mContext).obtain();

					Intent target = new Intent();
					target.putExtra("from", LoginPageActivity.class.getName());
					target.setClassName(mContext, MainPageActivity.class.getName());
					startActivity(target);
					// Finishing removes the login page from the back stack, so pressing back on
					// the main page does not return here.
					finish();
				}
			});
		}
	}
}
