package com.evderio.app.andriod.page.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.db.dao.UserExtraAccountDao;
import com.evderio.app.andriod.page.wallet.PaymentPasswordPageActivity;
import com.evderio.app.andriod.utils.Common;

import java.util.Map;

/**
 * 倍投账号详情: the cached account named by "id"; it can be activated when inactive, and deleted.
 * A deletion returns DELETE_SUCCESS to the list.
 */
public class ExtraAccountDetailPageActivity extends BaseActivity implements View.OnClickListener {

	private long mId;
	private UserExtraAccountDao mAccountDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_extra_detail);
		mId = getIntent().getLongExtra("id", 0);
		mAccountDao = new UserExtraAccountDao(this, 1);
		findViewById(R.id.account_detail_btn_activation).setOnClickListener(this);
		findViewById(R.id.account_detail_btn_delete).setOnClickListener(this);
	}

	@Override
	public void resumeData() {
		Map<String, Object> account = mAccountDao.fetch("" + mId);
		if (account != null) {
			int state = Common.toInteger(account.get("state"));
			boolean active = state == 2 || state == 5;
			((TextView) findViewById(R.id.account_name)).setText(Common.toString(account.get("name")));
			((TextView) findViewById(R.id.account_state)).setText(active ? R.string.account_activated : R.string.account_not_active);
			((TextView) findViewById(R.id.account_detail_bonus)).setText(Common.toString(account.get("bonus")));
			findViewById(R.id.account_detail_btn_activation).setVisibility(active ? View.GONE : View.VISIBLE);
		}
	}

	private void pay(int type, int title) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(this, PaymentPasswordPageActivity.class.getName());
		intent.putExtra(PaymentPasswordPageActivity.FLAG_TYLE, type);
		intent.putExtra(PaymentPasswordPageActivity.FLAG_TITLE, getString(title));
		intent.putExtra("userid", mId);
		startActivityForResult(intent, type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_detail_btn_activation:
			pay(PaymentPasswordPageActivity.TYPE_EXTRA_ACCOUNT_ACVITITE, R.string.account_extra_activite);
			break;
		case R.id.account_detail_btn_delete:
			pay(PaymentPasswordPageActivity.TYPE_DELETE_EXTRA_ACCOUNT, R.string.text_delete_account);
			break;
		default:
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PaymentPasswordPageActivity.TYPE_DELETE_EXTRA_ACCOUNT
				&& resultCode == PaymentPasswordPageActivity.EXECUTE_SUCCESS) {
			setResult(PaymentPasswordPageActivity.DELETE_SUCCESS);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		mAccountDao.destroy();
		super.onDestroy();
	}
}
