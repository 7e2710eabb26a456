/*
 * Shows a full-screen dialog window with six masked digit boxes that a number keyboard fills one
 * at a time. When the last box changes and all six boxes hold a character, the joined digits are
 * RSA-encrypted with the user's public key and sent to the wallet service for verification. A true
 * answer runs the action chosen by mType, which comes from the FLAG_TYPE extra; that action
 * encrypts the same password again and sends it with other intent extras. Results show up as
 * dialogs, a result screen or a local account-state update. A failed verification request offers a
 * retry, which clears the boxes and rebuilds the keyboard, or a jump to the forgotten-password
 * screen.
 */
package com.evderio.app.andriod.page.wallet;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.transaction.ExTransaction;
import com.iherus.evderio.webservice.transaction.WalletTransaction;
import com.iherus.evderio.webservice.transaction.YjTransaction;
import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.db.dao.UserExtraAccountDao;
import com.evderio.app.andriod.db.dao.UserYjAccountDao;
import com.evderio.app.andriod.open.keyboard.NumberKeyBoard2;
import com.evderio.app.andriod.page.me.ResultPageActivity;
import com.evderio.app.andriod.page.security.PayPasswdGet1PageActivity;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.utils.MyTipDialog;
import com.evderio.app.andriod.utils.RSA;
import com.evderio.app.andriod.utils.SystemBarTintManager;
import com.evderio.app.andriod.vo.Json;

import java.util.Map;

/**
 * Dialog-style screen that reads a six-digit payment password, checks it with the server, then
 * runs the action chosen by the FLAG_TYPE extra.
 */
public class PaymentPasswordPageActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = PaymentPasswordPageActivity.class.getSimpleName();
	/**
	 * Keys for the intent extras this screen reads: title and money fill the header, and quantity,
	 * account id and the numbered extras are passed to the chosen action or its result screen.
	 */
	public static final String FLAG_MONEY = "money";
	public static final String FLAG_TITLE = "title";
	public static final String FLAG_TYPE = "type";
	public static final String FLAG_QUANTITY = "quantity";
	public static final String FLAG_ACCOUNT_ID = "accountid";
	public static final String FLAG_EXTRA_1 = "extra1";
	public static final String FLAG_EXTRA_2 = "extra2";
	public static final String FLAG_EXTRA_3 = "extra3";
	public static final String FLAG_EXTRA_4 = "extra4";
	public static final String FLAG_EXTRA_5 = "extra5";
	
	/**
	 * Values of the FLAG_TYPE extra, each picking the action run after a successful verification.
	 */
	public static final int TYPE_YJ_ACCOUNT_ACTIVATE = 1;
	public static final int TYPE_EXTRA_ACCOUNT_ACTIVATE = 2;
	public static final int TYPE_EXTRA_ACCOUNT_PURCHASE = 3;
	public static final int TYPE_WITHDRAWAL = 4;
	public static final int TYPE_TRANSFER = 5;
	public static final int TYPE_DELETE_EXTRA_ACCOUNT = 6;
	
	/**
	 * Result codes; EXECUTE_SUCCESS is what setResult receives once an action has succeeded and
	 * its confirmation dialog is dismissed.
	 */
	public static final int DELETE_SUCCESS = 1000;
	public static final int EXECUTE_SUCCESS = 999;
	public static final int EXECUTE_FAILURE = -999;
	
	/**
	 * These values equal Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED (0).
	 */
	public static final int PASSWORD_VERIFY_SUCCESS = -1;
	public static final int PASSWORD_VERIFY_FAILURE = 0;

	/**
	 * The keyboard whose current and previous target boxes are moved by the text watchers; on
	 * retry it is replaced by a new instance.
	 */
	private NumberKeyBoard2 mBoard;
	/**
	 * Holds the FLAG_TYPE extra, or -1 when that extra is absent; a value that matches no TYPE
	 * constant makes a correct password do nothing.
	 */
	private int mType;

	/**
	 * Both DAOs are created only inside the matching activation method, just before the request
	 * that needs them.
	 */
	private UserYjAccountDao mUserYjAccountDao;
	private UserExtraAccountDao mUserExtraAccountDao;
	
	/**
	 * Box order is entry order, and the array length (six) sets the password length that
	 * validatePassword is called with.
	 */
	private static final int[] ids = { R.id.pay_password_1,
			R.id.pay_password_2, R.id.pay_password_3, R.id.pay_password_4,
			R.id.pay_password_5, R.id.pay_password_6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

        // The translucent status bar and its tint are applied only from API 19, where translucent
        // status flags exist.
        if ( Build.VERSION.SDK_INT >= 19 ) {
			setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
		}

		// With the decor padding removed, the window is then sized to the whole display and
		// centred, for example 1080 by 1920 pixels on a 1080 by 1920 screen.
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = win.getAttributes();
		Point outSize = new Point();
		display.getSize(outSize);
		lp.width  = outSize.x;
		lp.height = outSize.y;
		lp.gravity = Gravity.CENTER;
		win.setAttributes(lp);
		
		setContentView(R.layout.payment_password);
		// A touch outside the window's bounds finishes the activity without setting a result.
		setFinishOnTouchOutside(true);
		LinearLayout layout = (LinearLayout) findViewById(R.id.payment_header);

		ViewGroup.LayoutParams params = layout.getLayoutParams();
		// The header takes 90 percent of the display width, for example (int)(1080 * 0.9) = 972
		// pixels.
		params.width = (int)(outSize.x * 0.9);

		layout.setLayoutParams(params);
		// Without an intent, mType keeps its field default of 0, which matches none of the TYPE
		// constants.
		if(getIntent() != null) {
			String title = getIntent().getStringExtra(FLAG_TITLE);
			String money = getIntent().getStringExtra(FLAG_MONEY);
			mType = getIntent().getIntExtra(FLAG_TYPE, -1);
			((TextView)layout.findViewById(R.id.payment_text)).setText(title);
			((TextView)layout.findViewById(R.id.payment_money)).setText(money);
		}
		// Closing here finishes the screen without calling setResult.
		layout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					finish();
			}
		});
		init();
	}

	private void init() {
		// The keyboard starts out targeting the first box, so the first digit typed lands there.
		mBoard = new NumberKeyBoard2(this,
				findViewById(R.id.keyboard_number_layout), false,
				(TextView) findViewById(ids[0]));

		// Each box shows the keyboard when clicked, masks its digit, and gets its own watcher; the
		// watcher captures the box's index as j.
		for (int i = 0; i < ids.length; i++) {
			TextView tv = ((TextView) findViewById(ids[i]));
			final int j = i;
			tv.setOnClickListener(this);
			tv.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			tv.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Moves keyboard input to the next or previous digit box and verifies once all boxes are filled
				@Override
				public void afterTextChanged(Editable s) {
					// For example, when box index 2 gets a digit, the keyboard remembers box 2 as
					// the previous box and targets box 3; the last box has no next box to move to.
					if (s.length() == 1 && j + 1 < ids.length) {
						mBoard.setLastTextView((TextView) findViewById(ids[j]));
						mBoard.setTextView((TextView) findViewById(ids[j + 1]));
					}

					// A cleared box takes the next digit; a further delete goes on to the box
					// before it.
					if (s.length() == 0 && j - 1 >= 0) {
						mBoard.setLastTextView((TextView) findViewById(ids[j - 1]));
						mBoard.setTextView((TextView) findViewById(ids[j]));
					}

					// The first box has no box before it, so clearing it leaves the keyboard with
					// no previous target.
					if (s.length() == 0 && j == 0) {
						mBoard.setLastTextView(null);
					}

					// Only the last box's watcher checks for completion, and it fires on any
					// change, including clearing. When boxes hold 1 to 6 the joined string is
					// "123456" and has length 6, so it is verified. After a retry clears the
					// boxes, the join gives "" and nothing is sent.
					if (j + 1 == ids.length) {
						String pwd = "";
						for (int k = 0; k < ids.length; k++) {
							TextView tv = (TextView) findViewById(ids[k]);
							pwd = pwd + tv.getText();
						}

						if (pwd.length() == ids.length) {
							validatePassword(pwd);
						}
						return;
					}
				}
			});
		}
	}

	private void validatePassword(final String pwd) {
		// The keyboard is frozen while the request is running and re-activated in both callbacks,
		// so the digits cannot change during verification.
		mBoard.freeze();
		HttpUtils.webGet(PaymentPasswordPageActivity.this, false, new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				WalletTransaction mWalletTransaction = (WalletTransaction) factory.create(WalletTransaction.class, Gateway.WALLET_TRANSACTION);
				// mUser supplies both the user id and the public key used to encrypt the digits.
				return mWalletTransaction.verifyPayPassword("YOUR_CHANNEL_KEY", mUser.getId(), RSA.encrypt(pwd, mUser.getPublickey()));
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				mBoard.active();
				if(json != null) {
					// The data is read as a Boolean; false shows a toast and leaves the digits in
					// the boxes.
					if (!(Boolean)json.getData()) {
						Toast.makeText(getApplicationContext(), getString(R.string.text_incorrect_password),Toast.LENGTH_SHORT).show();
					} else {
						// Each action receives the plain digits and encrypts them again for its
						// own request.
						switch(mType) {
							case TYPE_YJ_ACCOUNT_ACTIVATE:
								yjAccountActive(pwd);
								break;
							case TYPE_EXTRA_ACCOUNT_ACTIVATE:
								extraAccountActive(pwd);
								break;
							case TYPE_EXTRA_ACCOUNT_PURCHASE:
								purchaseExtraAccount(pwd);
								break;
							case TYPE_WITHDRAWAL:
								doWithdrawal(pwd);
								break;
							case TYPE_TRANSFER:
								doTransfer(pwd);
								break;
							case TYPE_DELETE_EXTRA_ACCOUNT:
								doDeleteExtraAccount(pwd);
								break;
							default :
								break;
						}
					}
				}
			}
		}, new HttpUtils.OnFailureListener() {
			@Override
			public void onFailure(String msg) {
				mBoard.active();
				// The first button retries on this screen and the second opens password recovery.
				new MyTipDialog(mContext).makeDialog(msg, getString(R.string.text_retry), getString(R.string.text_forget_passwords), new MyTipDialog.OnClickOkListener() {
					@Override
					public void onClickOk() {
						// Clearing the boxes fires their watchers, including the last one, but its
						// join is then shorter than six, so no verification is sent.
						for (int i = 0; i < ids.length; i++) {
							((TextView) findViewById(ids[i])).setText("");
						}
						// Clearing the boxes above leaves the board's target on the last box, so
						// a new board is built to start again at the first.
						mBoard = new NumberKeyBoard2(mContext, findViewById(R.id.keyboard_number_layout), false, (TextView) findViewById(ids[0]));
					}
				}, new MyTipDialog.OnClickCancelListener() {
					@Override
					public void onClickCancel() {
						// The recovery path opens PayPasswdGet1PageActivity and closes this screen
						// without a result.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName(mContext, PayPasswdGet1PageActivity.class.getName());
						startActivity(intent);
						finish();
					}
				}).show();
			}
		});

	}

	protected void doDeleteExtraAccount(final String pwd) {
		HttpUtils.webGet(PaymentPasswordPageActivity.this, "正在执行删除", new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				// The account to delete comes from the "userid" extra and defaults to 0 when that
				// extra is absent.
				long accountid = getIntent().getLongExtra("userid", 0);
				ExTransaction mExTransaction = (ExTransaction) factory.create(ExTransaction.class, Gateway.EX_TRANSACTION);
				return mExTransaction.deleteAccount("YOUR_CHANNEL_KEY", mUser.getId(), accountid, RSA.encrypt(pwd, mUser.getPublickey()));
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				if(json != null) {
					Object success = json.getData();
					// Only the string "SUCCESS" leads to the confirmation dialog; any other data
					// leaves the screen open with no message.
					if(success.equals("SUCCESS")) {
						new MyTipDialog(mContext).makeDialog("倍投账号已删除", new MyTipDialog.OnClickOkListener() {
							@Override
							public void onClickOk() {
								setResult(PaymentPasswordPageActivity.EXECUTE_SUCCESS);
								finish();
							}
						}).show();
					}
				}
			}
		});
	}
	
	protected void doTransfer(final String pwd) {
		HttpUtils.webGet(PaymentPasswordPageActivity.this, "正在交易...", new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				WalletTransaction mWalletTransaction = (WalletTransaction) factory.create(WalletTransaction.class, Gateway.WALLET_TRANSACTION);
				// The target account comes from FLAG_ACCOUNT_ID (default 0) and the amount from
				// FLAG_QUANTITY (default 1), and FLAG_EXTRA_1 is passed as the last argument.
				return mWalletTransaction.transfer("YOUR_CHANNEL_KEY", mUser.getId(), getIntent().getLongExtra(FLAG_ACCOUNT_ID, 0), RSA.encrypt(pwd,  mUser.getPublickey()), getIntent().getIntExtra(FLAG_QUANTITY, 1),false, getIntent().getStringExtra(FLAG_EXTRA_1));
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				if(json != null) {
					Object success = json.getData();
					if(success.equals("SUCCESS")) {
						// On success a result screen is built from FLAG_EXTRA_2 to FLAG_EXTRA_4,
						// and this screen finishes without calling setResult.
						Intent intent = new Intent();
						intent.setClassName(mContext, ResultPageActivity.class.getName());
						intent.putExtra("title", "转账结果");
						intent.putExtra("result1", getString(R.string.text_yjcoin_transfer) + "：");
						intent.putExtra("result2", getIntent().getStringExtra(FLAG_EXTRA_2));
						intent.putExtra("result3", getIntent().getStringExtra(FLAG_EXTRA_3));
						intent.putExtra("result4", getIntent().getStringExtra(FLAG_EXTRA_4) + "转账成功");
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	private void doWithdrawal(final String pwd) {
		HttpUtils.webGet(PaymentPasswordPageActivity.this, "正在提现...", new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				WalletTransaction mWalletTransaction = (WalletTransaction) factory.create(WalletTransaction.class, Gateway.WALLET_TRANSACTION);
				// The argument order differs from the transfer call: the quantity comes before the
				// encrypted password, and the account id is last.
				return mWalletTransaction.widthdrawal("YOUR_CHANNEL_KEY", mUser.getId(), getIntent().getIntExtra(FLAG_QUANTITY, 1), RSA.encrypt(pwd, mUser.getPublickey()), getIntent().getLongExtra(FLAG_ACCOUNT_ID, 0));
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				if(json!=null){
					Object success = json.getData();
					if (success.equals("SUCCESS")) {
						// onToast reports through a dialog; the caller gets EXECUTE_SUCCESS only
						// after the user confirms it.
						onToast(getString(R.string.text_withdrawal_has_applied));
					}
				}
			}
		});
	}

	protected void yjAccountActive(final String pwd) {
		mUserYjAccountDao = new UserYjAccountDao(PaymentPasswordPageActivity.this, 0);

		// The account id is read once and captured for the request and the callback; in string
		// form (42 becomes "42") it is also the key used to fetch the cached record.
		final long accountid = getIntent().getLongExtra("userid", 0);

		HttpUtils.webGet(PaymentPasswordPageActivity.this, getString(R.string.text_activiting), new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				YjTransaction mYjTransaction = (YjTransaction) factory.create(YjTransaction.class, Gateway.YJ_TRANSACTION);
				return mYjTransaction.activateAccount("YOUR_CHANNEL_KEY",mUser.getId(),accountid,RSA.encrypt(pwd, mUser.getPublickey()));
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				if(json != null) {
					Object success = json.getData();
					if(success.equals("SUCCESS")){
						onToast(getString(R.string.text_activited_success));
						// After the server confirms, the cached record of the account is set to
						// state 2 and written back.
						Map<String, Object> datas = mUserYjAccountDao.fetch(accountid + "");
						datas.put("state", 2);
						mUserYjAccountDao.saveOrReplace(datas);
					}
				}
			}
		});
	}

	protected void extraAccountActive(final String pwd) {
		// Created before the request, so the success callback can fetch and rewrite the cached
		// record.
		mUserExtraAccountDao = new UserExtraAccountDao(PaymentPasswordPageActivity.this, 0);

		// As with the other account kind, the id comes from the "userid" extra and defaults to 0.
		final long accountid = getIntent().getLongExtra("userid", 0);
		HttpUtils.webGet(PaymentPasswordPageActivity.this, getString(R.string.text_activiting), new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				ExTransaction mExTransaction = (ExTransaction) factory.create(ExTransaction.class, Gateway.EX_TRANSACTION);
				return mExTransaction.activateExtraAccount("YOUR_CHANNEL_KEY", mUser.getId(), accountid, RSA.encrypt(pwd,  mUser.getPublickey()));
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				if (json != null) {
					Object success = json.getData();
					if (success.equals("SUCCESS")) {
						onToast(getString(R.string.text_activited_success));
						// Same local update as for the other account kind: state 2, keyed by
						// the account id.
						Map<String, Object> datas = mUserExtraAccountDao.fetch(accountid + "");
						datas.put("state", 2);
						mUserExtraAccountDao.saveOrReplace(datas);
					}
				}
			}
		});
	}

	private void onToast(final String str) {
		// Despite the name, this shows a dialog rather than a toast, and the result is set and the
		// screen closed only when the OK button is pressed.
		new MyTipDialog(mContext).makeDialog(str, new MyTipDialog.OnClickOkListener() {
			@Override
			public void onClickOk() {
				setResult(EXECUTE_SUCCESS);
				finish();
			}
		}).show();
	}

	private void purchaseExtraAccount(final String pwd) {
		HttpUtils.webGet(PaymentPasswordPageActivity.this, getString(R.string.text_purchasing), new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				ExTransaction mExTransaction = (ExTransaction) factory.create(ExTransaction.class, Gateway.EX_TRANSACTION);
				return mExTransaction.purchaseExtraAccount("YOUR_CHANNEL_KEY", mUser.getId(),getIntent().getIntExtra(FLAG_QUANTITY, 1), RSA.encrypt(pwd, mUser.getPublickey()));
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				// Writing the comparison as "SUCCESS".equals(...) makes null data simply fail the
				// check.
				if (json != null && "SUCCESS".equals(json.getData())) {
					// Only the exact string "SUCCESS" counts, as for the other actions.
					onToast(getString(R.string.text_purchase_successful));
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// A click on any of the six boxes shows the keyboard; which box is the target is left to
		// the watchers.
		for (int i = 0; i < ids.length; i++) {
			if (id == ids[i]) {
				mBoard.show();
			}
		}
	}

	/**
	 * Keyboard and digit boxes are set up once, in onCreate.
	 */
	@Override
	public void resumeData() {
	}

}
