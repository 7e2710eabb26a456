/*
 * Purchase page for extra accounts. The typed quantity must be a positive integer; it is then
 * passed, with a type and a title, to the payment password page for a result. A successful result
 * is passed on unchanged to this page's caller, and the page closes.
 */
package com.evderio.app.andriod.page.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.page.wallet.PaymentPasswordPageActivity;

/**
 * 购买倍投账号: the quantity goes to the payment password page, which makes the purchase.
 */
public class ExtraAccountPurchasePageActivity extends BaseActivity implements View.OnClickListener {

	private EditText mQuantity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_extra_purchase_2);
		mQuantity = (EditText) findViewById(R.id.account_extra_purchase_quantity);
		findViewById(R.id.account_extra_purchase_btn).setOnClickListener(this);
	}

	@Override
	public void resumeData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.account_extra_purchase_btn) {
			finish();
			return;
		}
		// Stays 0 when the text is empty or not an integer, e.g. "abc" or "3.5". The check below
		// then rejects it with the same toast as a zero or negative value.
		int quantity = 0;
		try {
			quantity = Integer.parseInt(mQuantity.getText().toString());
		} catch (NumberFormatException e) {
		}
		if (quantity <= 0) {
			onHttpToast(getString(R.string.text_purchase_quantity));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(this, PaymentPasswordPageActivity.class.getName());
		intent.putExtra(PaymentPasswordPageActivity.FLAG_TYPE, PaymentPasswordPageActivity.TYPE_EXTRA_ACCOUNT_PURCHASE);
		intent.putExtra(PaymentPasswordPageActivity.FLAG_TITLE, getString(R.string.account_menu_extra_purchase));
		intent.putExtra(PaymentPasswordPageActivity.FLAG_QUANTITY, quantity);
		// The type also serves as the request code, as it does for the account detail pages.
		startActivityForResult(intent, PaymentPasswordPageActivity.TYPE_EXTRA_ACCOUNT_PURCHASE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including back, keeps the page open so the user can change the
		// quantity.
		if (resultCode == PaymentPasswordPageActivity.EXECUTE_SUCCESS) {
			setResult(resultCode);
			finish();
		}
	}
}
