/*
 * Lists the user's saved bank cards and lets the user add one, delete one or choose a default.
 * resumeData calls initData, which first calls the authorization sniffing service. Only a
 * "SUCCESS" reply goes on to getUserInfo, which refreshes the stored user info, and to
 * getAccounts, which loads the cards into the list. A long press records the row's account id and
 * opens a context menu. onContextItemSelected sends the chosen action to the wallet service, then
 * edits the shared datas list in place and refreshes the adapter. The add button starts the card
 * flow only when authstate is 1.
 */
package com.evderio.app.andriod.page.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.authz.Authorization;
import com.iherus.evderio.webservice.transaction.WalletTransaction;
import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.adapter.SimpleCardAdapter;
import com.evderio.app.andriod.page.security.SecurityRealNamePageActivity;
import com.evderio.app.andriod.page.wallet.ConfirmPaymentPasswordPageActivity;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.vo.Json;

import java.util.List;
import java.util.Map;

public class MyCardPackagePageActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = MyCardPackagePageActivity.class.getSimpleName();

	private ListView mBankListView;
	/**
	 * Holds the rows from getAllTradeAccounts and is the list passed to the adapter. The delete
	 * and default handlers edit it directly.
	 */
	private List<Map<String, Object>> datas;
	private SimpleCardAdapter mAdapter;
	private View mListAccounts;
	/**
	 * Set by the long-click listener just before the context menu opens. Both menu actions use it
	 * to pick the account.
	 */
	private long accountID;
	private int mPosition;
	private AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_card_package);
		findViewById(R.id.my_card_package_add_btn).setOnClickListener(this);
		mListAccounts = findViewById(R.id.my_card_package_list_account);
		mBankListView = (ListView) findViewById(R.id.my_card_package_account_listview);
	}

	private void initData() {
		HttpUtils.webGet(this, new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				Authorization authorization = (Authorization) factory.create(Authorization.class, Gateway.AUTHENTICATE);
				return authorization.sniffing("YOUR_APP_KEY");
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				if (json != null) {
					// A null reply, or any data other than "SUCCESS", leaves the user info
					// unrefreshed and the card list unloaded.
					if(json.getData().equals("SUCCESS")) {
						getUserInfo();
						getAccounts();
					}
				}
			}
		});
	}

	private void getUserInfo() {
		HttpUtils.webGet(this, new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				Authorization authorization = (Authorization) factory.create(Authorization.class, Gateway.AUTHENTICATE);
				return authorization.getUserInfo("YOUR_APP_KEY", mUser.getId());
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				if (json != null) {
					Map<String, Object> dataMap = (Map<String, Object>) json.getData();
					// The "userid" entry is dropped from the reply before it is stored. mUserInfo
					// is then reloaded from the DAO, so later checks such as authstate see the new
					// values.
					dataMap.remove("userid");
					mUserInfoDao.saveOrReplace(dataMap);
					mUserInfo = mUserInfoDao.get();
				}
			}
		});
	}

	private void getAccounts() {
		HttpUtils.webGet(this, new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				WalletTransaction walletTransaction = (WalletTransaction) factory.create(WalletTransaction.class, Gateway.WALLET_TRANSACTION);
				return walletTransaction.getAllTradeAccounts("YOUR_APP_KEY", mUser.getId());
			}
		}, new HttpUtils.OnSuccessListener() {
			@Override
			public void onSuccess(Json json) {
				if (json != null) {
					datas = (List<Map<String, Object>>) json.getData();
					// The account area is made visible only when at least one card comes back. An
					// empty reply leaves its visibility unchanged.
					if(datas.size() != 0){
						mListAccounts.setVisibility(View.VISIBLE);
					}
					mAdapter = new SimpleCardAdapter(mBankListView, datas);
					mBankListView.setAdapter(mAdapter);
					mBankListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						@Override
						public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
							// The item ids are 2 for default, 1 for delete and 0 for cancel.
							// onContextItemSelected switches on these ids, and 0 has no case of
							// its own.
							menu.add(0, 2, 0, getString(R.string.text_default));
							menu.add(0, 1, 0, getString(R.string.text_delete));
							menu.add(0, 0, 0, getString(R.string.text_cancel));
						}
					});
					mBankListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
							TextView text = (TextView) view.findViewById(R.id.my_card_package_account_id);
							// The account id is parsed as a long from the row's id text view.
							// Returning false leaves the long press unconsumed, so the list goes
							// on to show the context menu built above.
							accountID = Long.parseLong(text.getText().toString());
							mPosition = position;
							return false;
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_card_package_add_btn:
			// An authstate of 1 goes to the payment password page to add a card. Any other value
			// offers the real-name page instead.
			if(mUserInfo.getAuthstate() == 1){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(this, ConfirmPaymentPasswordPageActivity.class.getName());
				intent.putExtra("type", ConfirmPaymentPasswordPageActivity.TYPE_ADD_CARD);
				startActivity(intent);
			}else{
				// The tip dialog offers to open SecurityRealNamePageActivity. Both buttons dismiss
				// it first.
				final View view = LayoutInflater.from(this).inflate(R.layout.tip_dialog, null, false);
				((TextView) view.findViewById(R.id.title)).setText("提示");
				((TextView) view.findViewById(R.id.text)).setText("当前账号没有实名认证，马上去认证？");
				mAlertDialog = new AlertDialog.Builder(this).setView(view).create();
				view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName(MyCardPackagePageActivity.this, SecurityRealNamePageActivity.class.getName());
						startActivity(intent);
					}
				});
				view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
				mAlertDialog.show();
			}
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 1: delete the account, 2: make it the default account
		switch (item.getItemId()) {
		case 1:
			HttpUtils.webGet(this, new HttpUtils.OnWebGetListener() {
				@Override
				public String onWebGet(HessianProxyFactory factory) throws Exception {
					WalletTransaction walletTransaction = (WalletTransaction) factory.create(WalletTransaction.class, Gateway.WALLET_TRANSACTION);
					return walletTransaction.deleteTradeAccount("YOUR_APP_KEY", accountID);
				}
			}, new HttpUtils.OnSuccessListener() {
				@Override
				public void onSuccess(Json json) {
					if (json != null) {
						if(json.getData().equals("SUCCESS")){
							Toast.makeText(MyCardPackagePageActivity.this, getString(R.string.text_delete_success), Toast.LENGTH_SHORT).show();
							// Only the first entry whose "id" equals accountID is removed. For
							// example, ids 5, 7, 9 with accountID 7 leave 5, 9.
							for (int i = 0; i < datas.size(); i++) {
								long id = Long.parseLong(datas.get(i).get("id").toString());
								if(id == accountID){
									datas.remove(i);
									break;
								}
							}
							// Deleting the last card hides the list area again, the reverse of the
							// show in getAccounts.
							if(datas.size() == 0){
								mListAccounts.setVisibility(View.GONE);
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			break;
		case 2:
			HttpUtils.webGet(this, new HttpUtils.OnWebGetListener() {
				@Override
				public String onWebGet(HessianProxyFactory factory) throws Exception {
					WalletTransaction walletTransaction = (WalletTransaction) factory.create(WalletTransaction.class, Gateway.WALLET_TRANSACTION);
					return walletTransaction.defaultTradeAccount("YOUR_APP_KEY", mUser.getId(), accountID);
				}
			}, new HttpUtils.OnSuccessListener() {
				@Override
				public void onSuccess(Json json) {
					if (json != null) {
						if(json.getData().equals("SUCCESS")){
							// Every entry is rewritten, so only the one matching accountID carries
							// defaulted 1. For ids 5 and 7 with accountID 7, 5 gets 0 and 7 gets
							// 1.
							for (int i = 0; i < datas.size(); i++) {
								Map<String, Object> dataset = datas.get(i);
								if(Long.parseLong(dataset.get("id").toString()) == accountID){
									dataset.put("defaulted", 1);
								}else{
									dataset.put("defaulted", 0);
								}
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			break;
		}
		// Every choice, cancel included, ends by returning the superclass result.
		return super.onContextItemSelected(item);
	}

	@Override
	public void resumeData() {
		initData();
	}
}
