/*
 * Adds a bank card to the user's wallet. onCreate builds a bank-picker dialog and asks the wallet
 * service for the supported banks, and setData fills the dialog's list with the reply. resumeData
 * binds the form views. Tapping the card type row opens the dialog. Picking a bank shows its logo
 * and name and keeps its id as mBankId's text. The add button checks the account length, sends the
 * account, bank id and card type name through addTradeAccount, and finishes the screen on a
 * non-null reply.
 */
package com.evderio.app.andriod.page.me;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.transaction.WalletTransaction;
import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.adapter.ImageAdapter;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.utils.MyImageLoader;
import com.evderio.app.andriod.utils.MyImageLoaderHandler;
import com.evderio.app.andriod.vo.Json;

import java.util.List;
import java.util.Map;

public class MyCardPackageAddCardPageActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String TAG = MyCardPackageAddCardPageActivity.class.getSimpleName();
	private TextView mCardType;
	private ImageView mLogo;
	private EditText mAccount;
	private TextView mRname;
	private TextView mBankId;
	/**
	 * The dialog is created once in initData and reused. Each pick dismisses it, and each tap on
	 * the card type row shows it again.
	 */
	private AlertDialog mSelectBank;
	private View mSelectBankView;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_card_package_add_card);
		initData();
	}

	private void initData() {
		// The dialog content is inflated with attachToRoot false so it can be handed to the dialog
		// through setView.
		mSelectBankView = getLayoutInflater().inflate(R.layout.select_bank_dialog, (ViewGroup) findViewById(R.id.select_bank_dialog), false);
		mSelectBank = new AlertDialog.Builder(this).create();
		mListView = (ListView) mSelectBankView.findViewById(R.id.select_bank_listview);
		mSelectBank.setView(mSelectBankView);
		mSelectBank.getWindow().setGravity(Gravity.CENTER);

		HttpUtils.webGet(this, new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				WalletTransaction wallet = (WalletTransaction) factory.create(WalletTransaction.class, Gateway.WALLET_TRANSACTION);
				return wallet.cardSupport("YOUR_APP_KEY");
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				// The reply's data is cast unchecked to a list of row maps, which setData binds to
				// the dialog list.
				setData((List<Map<String, Object>>) json.getData());
			}
		});
	}

	protected void setData(final List<Map<String, Object>> data) {
		// The four keys are bound in order to the four views of each card_type_list_item_1 row.
		ImageAdapter adapter = new ImageAdapter(this, data, 
				R.layout.card_type_list_item_1, 
				new String[] {"bank_id","bank_name","bank_desc","bank_logo"}, 
				new int[] { R.id.cardtype_bank_id, R.id.cardtype_bank_name, R.id.cardtype_bank_desc, R.id.cardtype_bank_logo });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// data is the same list handed to the adapter, so position picks the map behind
				// the tapped row.
				final Map<String, Object> dataSet = data.get(position);
				// The logo URL is built from bank_logo through Common.getUrl. The bitmap arrives
				// through a listener callback, so mLogo may update after the name and id below are
				// set.
				MyImageLoader.getInstance(mContext, false).loadImage(Common.getUrl(dataSet.get("bank_logo") + ""), new MyImageLoaderHandler.OnImageLoaderListener() {
					@Override
					public void onImageDownloader(Bitmap bitmap, String imgUrl) {
						mLogo.setImageBitmap(bitmap);
					}
				});
				mCardType.setText(dataSet.get("bank_name").toString());
				mBankId.setText(dataSet.get("bank_id") + "");
				mSelectBank.dismiss();
			}
		});
	}

	private void initViews() {
		mCardType = (TextView) findViewById(R.id.my_card_package_add_cardtype);
		mBankId = (TextView) findViewById(R.id.my_card_package_bankid);
		mLogo = (ImageView) findViewById(R.id.my_card_package_add_logo);
		mAccount = (EditText) findViewById(R.id.my_card_package_account);
		mRname = (TextView) findViewById(R.id.my_card_package_rname);
		// The holder name field is filled from the stored user info, not typed by the user.
		mRname.setText(mUserInfo.getName());
		findViewById(R.id.add_card_package_btn).setOnClickListener(this);
		findViewById(R.id.my_card_package_add_cardtype_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_card_package_add_cardtype_layout:
			mSelectBank.show();
			break;
		case R.id.add_card_package_btn:
			final String account = mAccount.getText().toString();
			// Any account shorter than 16 characters is refused with a toast before any request is
			// made. For example, a 15-digit number stops here and a 16-digit one is sent.
			if(account.length() < 16){
				Toast.makeText(this, getString(R.string.account_null), Toast.LENGTH_SHORT).show();
				return;
			}
			HttpUtils.webGet(this, new HttpUtils.OnWebGetListener() {
				@Override
				public String onWebGet(HessianProxyFactory factory) throws Exception {
					WalletTransaction wallet = (WalletTransaction) factory.create(WalletTransaction.class, Gateway.WALLET_TRANSACTION);
					// The bank id is read back from mBankId's text, which setData fills when a
					// bank is picked, and is parsed as an int.
					return wallet.addTradeAccount("YOUR_APP_KEY", mUser.getId(), 
							account, Integer.parseInt(mBankId.getText().toString()), mCardType.getText().toString());
				}
			}, new HttpUtils.OnSuccessListener() {
				@Override
				public void onSuccess(Json json) {
					// A null reply leaves the screen open.
					if(json != null){
						MyCardPackageAddCardPageActivity.this.finish();
					}
				}
			});
			break;
		}
	}

	@Override
	public void resumeData() {
		initViews();
	}
}
