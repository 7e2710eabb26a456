/*
 * Links another YJ account to the logged-in user. The button's click reads the name and password
 * and sends them through HttpUtils.webGet to YjTransaction.relateAccount, with the password
 * RSA-encrypted under the user's public key. The page closes only when the reply's data is the
 * string "SUCCESS".
 */
package com.evderio.app.andriod.page.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.utils.RSA;
import com.evderio.app.andriod.vo.Json;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.transaction.YjTransaction;

/**
 * 关联一九账号: relates an existing YJ account to the user by its name and password.
 */
public class YJAccountRelatedPageActivity extends BaseActivity implements View.OnClickListener {

	private EditText mName;
	private EditText mPasswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_yj_related);
		mName = (EditText) findViewById(R.id.account_name);
		mPasswd = (EditText) findViewById(R.id.account_passwd);
		findViewById(R.id.account_related_btn).setOnClickListener(this);
	}

	@Override
	public void resumeData() {
	}

	@Override
	public void onClick(View v) {
		// Any other view that reports a click here closes the page without sending anything.
		if (v.getId() != R.id.account_related_btn) {
			finish();
			return;
		}
		// The name is trimmed but the password is sent exactly as typed, so its leading or
		// trailing spaces stay part of it.
		final String name = mName.getText().toString().trim();
		final String passwd = mPasswd.getText().toString();
		HttpUtils.webGet(this, getString(R.string.text_communicating), new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				YjTransaction yj = (YjTransaction) factory.create(YjTransaction.class, Gateway.YJ_TRANSACTION);
				return yj.relateAccount("YOUR_APP_KEY", mUser.getId(), name, RSA.encrypt(passwd, mUser.getPublickey()));
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				// Any other data leaves the page open with both fields as they were, so the user
				// can retry.
				if ("SUCCESS".equals(json.getData())) {
					Toast.makeText(mContext, getString(R.string.text_related_successful), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}
}
