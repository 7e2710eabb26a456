/*
 * Extra-account detail page built on the YJ detail page. It swaps in its own layout and the
 * extra-account DAO, adds a delete button, and maps both buttons to payment-password actions. The
 * request code of each action tells onActivityResult which one came back.
 */
package com.evderio.app.andriod.page.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.db.dao.BaseDao;
import com.evderio.app.andriod.db.dao.UserExtraAccountDao;
import com.evderio.app.andriod.page.wallet.PaymentPasswordPageActivity;

/**
 * 倍投账号详情: the cached account named by "id"; it can be activated when inactive, and deleted.
 * A deletion returns DELETE_SUCCESS to the list.
 */
public class ExtraAccountDetailPageActivity extends YJAccountDetailPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The superclass wires the activation button; only delete is added here, and clicks on
		// both go to the onClick below.
		findViewById(R.id.account_detail_btn_delete).setOnClickListener(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.account_extra_detail;
	}

	@Override
	protected BaseDao getAccountDao() {
		// Called once from the superclass onCreate, which also closes this DAO in onDestroy.
		return new UserExtraAccountDao(this, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_detail_btn_activation:
			pay(PaymentPasswordPageActivity.TYPE_EXTRA_ACCOUNT_ACTIVATE, R.string.account_extra_activite);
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
		// The superclass call runs first. Only a delete request with EXECUTE_SUCCESS ends this
		// page; an activation result leaves the page open, and the next resume reads the account
		// again.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PaymentPasswordPageActivity.TYPE_DELETE_EXTRA_ACCOUNT
				&& resultCode == PaymentPasswordPageActivity.EXECUTE_SUCCESS) {
			setResult(PaymentPasswordPageActivity.DELETE_SUCCESS);
			finish();
		}
	}
}
