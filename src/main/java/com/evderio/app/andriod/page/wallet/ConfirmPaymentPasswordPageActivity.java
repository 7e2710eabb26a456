/*
 * Every six digits typed clear the input and go to entered(), which picks the step from two
 * fields. While mVerified is false, the digits go to verify() until the server accepts the current
 * password. After that, mNewPassword holds the first new entry until a second one matches it, and
 * update() sends it. The keypad is frozen while verify() waits and is reactivated on any reply or
 * failure. A missing "type" extra counts as TYPE_ADD_CARD.
 */
package com.evderio.app.andriod.page.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.open.keyboard.NumberKeyBoard2;
import com.evderio.app.andriod.page.me.MyCardPackageAddCardPageActivity;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.utils.RSA;
import com.evderio.app.andriod.vo.Json;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.transaction.WalletTransaction;

/**
 * 确认支付密码: "type" 2 checks the current pay password, then opens the add-card page; 1 checks
 * the current one, then takes a new one twice; 3 takes a new one twice. The new password goes to
 * the server RSA-encrypted with the user's public key.
 */
public class ConfirmPaymentPasswordPageActivity extends BaseActivity implements View.OnClickListener {

	public static final int TYPE_MODIFY = 1;
	public static final int TYPE_ADD_CARD = 2;
	public static final int TYPE_RESET = 3;

	/**
	 * The boxes only display one mark per typed digit; the digits stay in mInput, and an entry
	 * completes at BOXES.length characters.
	 */
	private static final int[] BOXES = { R.id.pay_password_1, R.id.pay_password_2, R.id.pay_password_3, R.id.pay_password_4,
			R.id.pay_password_5, R.id.pay_password_6 };

	private int mType;
	private TextView mPrompt;
	private TextView mInput;
	private NumberKeyBoard2 mBoard;
	/* 当前密码已验证(或无需验证) */
	private boolean mVerified;
	/* 第一次输入的新密码 */
	private String mNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_payment_password);
		mType = getIntent().getIntExtra("type", TYPE_ADD_CARD);
		mPrompt = (TextView) findViewById(R.id.payment_text);
		mInput = (TextView) findViewById(R.id.edittext);
		mBoard = new NumberKeyBoard2(this, findViewById(R.id.keyboard_number_layout), false, mInput);
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: after three digits, boxes 1 to 3 show a mark and 4 to 6 are blank;
				// clearing mInput in entered() runs this again and blanks all six.
				for (int i = 0; i < BOXES.length; i++) {
					((TextView) findViewById(BOXES[i])).setText(i < s.length() ? "\u25cf" : "");
				}
				// Only a length of exactly six calls entered(); the clearing setText("") there
				// fires this watcher again with length 0, which only blanks the boxes.
				if (s.length() == BOXES.length) {
					entered(s.toString());
				}
			}
		});
		// Tapping any box lands in onClick, which brings the keypad back.
		for (int box : BOXES) {
			findViewById(box).setOnClickListener(this);
		}
		// Only TYPE_RESET skips checking the current password, so its prompt asks straight for the
		// new one.
		mVerified = mType == TYPE_RESET;
		mPrompt.setText(mVerified ? R.string.text_reset_password_prompt : R.string.text_reset_old_password_prompt);
	}

	@Override
	public void resumeData() {
	}

	private void entered(String pwd) {
		// Clearing first means the next six digits start a fresh entry whatever the outcome,
		// including a wrong current password.
		mInput.setText("");
		if (!mVerified) {
			verify(pwd);
		} else if (mNewPassword == null) {
			mNewPassword = pwd;
			mPrompt.setText(R.string.text_reset_password_prompt2);
		} else if (!mNewPassword.equals(pwd)) {
			mNewPassword = null;
			mPrompt.setText(R.string.text_reset_password_prompt);
			onHttpToast(getString(R.string.text_password_no_match));
		} else {
			update(pwd);
		}
	}

	private void verify(final String pwd) {
		// Freezing stops a second entry from being sent while the check is pending; both the
		// success and the failure listener reactivate the keypad.
		mBoard.freeze();
		HttpUtils.webGet(this, new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				WalletTransaction wallet = (WalletTransaction) factory.create(WalletTransaction.class, Gateway.WALLET_TRANSACTION);
				return wallet.verifyPayPassword("YOUR_CHANNEL_KEY", mUser.getId(), RSA.encrypt(pwd, mUser.getPublickey()));
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				mBoard.active();
				// Only a reply whose data is Boolean.TRUE counts; any other value, including the
				// string "true", is treated as a wrong password.
				if (!Boolean.TRUE.equals(json.getData())) {
					onHttpToast(getString(R.string.text_incorrect_password));
				} else if (mType == TYPE_ADD_CARD) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName(mContext, MyCardPackageAddCardPageActivity.class.getName());
					startActivity(intent);
					finish();
				} else {
					mVerified = true;
					mPrompt.setText(R.string.text_reset_password_prompt);
				}
			}
		}, new HttpUtils.OnFailureListener() {
			@Override
			public void onFailure(String error) {
				mBoard.active();
			}
		});
	}

	private void update(final String pwd) {
		HttpUtils.webGet(this, getString(R.string.text_communicating), new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				WalletTransaction wallet = (WalletTransaction) factory.create(WalletTransaction.class, Gateway.WALLET_TRANSACTION);
				// The password is sent only after two identical entries. Any reply other than
				// "SUCCESS" leaves mNewPassword set, so typing the same six digits again resends
				// it.
				return wallet.updatePayPassword("YOUR_CHANNEL_KEY", mUser.getId(), RSA.encrypt(pwd, mUser.getPublickey()));
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				if ("SUCCESS".equals(json.getData())) {
					Toast.makeText(mContext, getString(R.string.text_modify_successful), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back arrow closes the page; every other view that reports here, the boxes among
		// them, reopens the keypad.
		if (v.getId() == R.id.actionbar_return) {
			finish();
		} else {
			mBoard.show();
		}
	}
}
