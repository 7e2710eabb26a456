/*
 * YJ account detail page. onCreate reads the account id from the intent and opens an account DAO
 * through getAccountDao. resumeData loads that row again on each resume, so the state shown after
 * a return from the payment page is current. getLayout and getAccountDao are the hooks a subclass
 * overrides; onCreate calls both, and the layout must contain the views that resumeData fills.
 */
package com.evderio.app.andriod.page.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.db.dao.BaseDao;
import com.evderio.app.andriod.db.dao.UserYjAccountDao;
import com.evderio.app.andriod.page.wallet.PaymentPasswordPageActivity;
import com.evderio.app.andriod.utils.Common;

import java.util.Map;

/**
 * 一九账号详情: the cached account named by "id"; an inactive one can be activated through the
 * payment password page. ExtraAccountDetailPageActivity shows an extra account the same way.
 */
public class YJAccountDetailPageActivity extends BaseActivity implements View.OnClickListener {

	private long mId;
	private BaseDao mAccountDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		// Defaults to 0 when the extra is missing, in which case the lookup is made with "0".
		mId = getIntent().getLongExtra("id", 0);
		// Called after setContentView and before any resume, so resumeData always has a DAO.
		mAccountDao = getAccountDao();
		findViewById(R.id.account_detail_btn_activation).setOnClickListener(this);
	}

	protected int getLayout() {
		return R.layout.account_yj_detail_2;
	}

	protected BaseDao getAccountDao() {
		return new UserYjAccountDao(this, 1);
	}

	@Override
	public void resumeData() {
		// the account DAOs read a row by its id
		Map<String, Object> account = mAccountDao.fetch("" + mId);
		if (account != null) {
			int state = Common.toInteger(account.get("state"));
			// States 2 and 5 count as active; any other value shows the not-active text and keeps
			// the activation button visible.
			boolean active = state == 2 || state == 5;
			// YJ rows have a uname column and extra-account rows a name column, so a row from
			// either table yields a name.
			Object name = account.get("uname") != null ? account.get("uname") : account.get("name");
			((TextView) findViewById(R.id.account_name)).setText(Common.toString(name));
			((TextView) findViewById(R.id.account_state)).setText(active ? R.string.account_activated : R.string.account_not_active);
			((TextView) findViewById(R.id.account_detail_bonus)).setText(Common.toString(account.get("bonus")));
			TextView awardcoin = (TextView) findViewById(R.id.account_detail_awardcoin);
			// Not every layout has this view, so it is filled only when present.
			if (awardcoin != null) {
				awardcoin.setText(Common.doubleToIntOfString(account.get("awardcoin")));
			}
			findViewById(R.id.account_detail_btn_activation).setVisibility(active ? View.GONE : View.VISIBLE);
		}
	}

	/** Opens the payment password page for an action on this account. */
	protected void pay(int type, int title) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(this, PaymentPasswordPageActivity.class.getName());
		intent.putExtra(PaymentPasswordPageActivity.FLAG_TYPE, type);
		intent.putExtra(PaymentPasswordPageActivity.FLAG_TITLE, getString(title));
		// The account id is sent under "userid". The request code equals the action type, so
		// onActivityResult can tell the actions apart.
		intent.putExtra("userid", mId);
		startActivityForResult(intent, type);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.account_detail_btn_activation) {
			pay(PaymentPasswordPageActivity.TYPE_YJ_ACCOUNT_ACTIVATE, R.string.account_yj_activite);
		} else {
			// Any other click, such as the action bar's return button, closes the page.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		mAccountDao.destroy();
		super.onDestroy();
	}
}
