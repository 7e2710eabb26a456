/*
 * Hosts the account screen, which switches between two child account fragments inside one
 * container and offers an action-bar popup menu plus a grid "assistant" dialog per tab.
 * Radio-button changes route through switchFragment, which hides the current child and adds or
 * shows the chosen one, recording the tab in mCurIndex. Picking an assistant item maps its grid
 * position to a TradeTypes value, sends a collectCoins call through HttpUtils.webGet, and
 * refreshes the matching child on success. The popup view and both dialogs are rebuilt in each
 * onResume, so onClick and the assistant handlers depend on onResume having run first.
 */
package com.evderio.app.andriod.fragment.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.transaction.ExTransaction;
import com.iherus.evderio.webservice.transaction.TradeTypes;
import com.iherus.evderio.webservice.transaction.YjTransaction;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.SearchPageActivity;
import com.evderio.app.andriod.page.account.ExtraAccountPurchasePageActivity;
import com.evderio.app.andriod.page.account.YJAccountRelatedPageActivity;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.utils.HttpUtils.OnSuccessListener;
import com.evderio.app.andriod.utils.HttpUtils.OnWebGetListener;
import com.evderio.app.andriod.vo.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountFragment extends BaseFragment implements OnCheckedChangeListener, OnClickListener{
	public static final String TAG = AccountFragment.class.getSimpleName();
	
	/**
	 * Ties the purchase activity's result back to onActivityResult, which only reacts to this
	 * code.
	 */
	private static final int PURCHASE_REQUEST_CODE = 100;
	
	private View mMainView;
	private LinearLayout[] menuBtns;
	private RadioGroup radioGroup;
	
	private AlertDialog mYJAccountAssistant;
	private AlertDialog mExtraAccountAssistant;

	/**
	 * Items inside the popup view; initBtns wires them, and onClick dismisses the popup when one
	 * of them is the clicked view.
	 */
	private static final int[] btn_ids = {
		R.id.account_menu_search,
		R.id.account_menu_cognate,
		R.id.account_menu_assistant,
		R.id.account_menu_extra_purchase
	};
	
	/**
	 * Views in the main layout that get this fragment as their click listener; the two tab buttons
	 * also drive onCheckedChanged through the RadioGroup.
	 */
	private final static int[] ids = {
		R.id.account_navigation_default,
		R.id.account_navigation_multi,
		R.id.actionbar_menu
	};
	
	/**
	 * Read in step with accountAssistantTexts by index, so both arrays must keep the same length
	 * and order; grid position i becomes case i in collectionYJAccount.
	 */
	private static final int[] accountAssistantIcons = {
		R.drawable.icon_collection_1,
		R.drawable.icon_collection_3,
		R.drawable.icon_collection_3,
		R.drawable.icon_collection_2,
	};
	
	private static final String[] accountAssistantTexts = {
		"收推荐奖+市场奖", "收推荐奖为一九币", "收市场奖为一九币", "收市场奖为购物币",
	};
	
	/**
	 * Paired by index with accountExtraAssistantTexts and with the cases in
	 * collectionExtraAccount.
	 */
	private static final int[] accountExtraAssistantIcons = {
		R.drawable.icon_collection_1,
		R.drawable.icon_collection_3,
		R.drawable.icon_collection_2,
	};
	
	private static final String[] accountExtraAssistantTexts = {
		"收市场奖为金币", "收市场奖为一九币", "收市场奖为购物币",
	};

	private PopupWindow mPopupWindow;

	private View mPopupView;

	private Window mWindow;

	private AccountYJFragment mYjFragment;

	private AccountExtraFragment mExtraFragment;

	/**
	 * Tab last passed to switchFragment: 1 for the YJ child, 2 for the extra child.
	 */
	private int mCurIndex;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.main_account_fragment, container, false);
		// Gives the action bar the height Common reports for mContext, matching parent width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Common.getActionbarHeight(mContext));
		layoutParams.gravity = Gravity.CENTER;
		mMainView.findViewById(R.id.main_account_actionbar).setLayoutParams(layoutParams);
		
		radioGroup = (RadioGroup)mMainView.findViewById(R.id.account_navigation);
		radioGroup.setOnCheckedChangeListener(this);
		
		for (int i = 0; i < ids.length; i++) {
			View view = mMainView.findViewById(ids[i]);
			view.setOnClickListener(this);
		}
		
		return mMainView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the YJ tab first, before any view exists; the children go into the activity's
		// support fragment manager.
		switchFragment(1);
		// mContext's window is kept so setWindowAlpha can later dim and restore it.
		mWindow = mContext.getWindow();
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 程序运行时背景加暗
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.account_navigation_default:
			switchFragment(1);
			break;
		case R.id.account_navigation_multi:	
			switchFragment(2);
			break;
		}
	}

	private void initYJAccountAssistant() {
		View view = mContext.getLayoutInflater().inflate(R.layout.account_assistant, null, false);
		// The local final copy is what the item listener dismisses, while the field always points
		// at the newest dialog for onClick and onDestroy.
		final AlertDialog assistant = mYJAccountAssistant = new AlertDialog.Builder(mContext).setView(view).create();
		GridView gridView = (GridView) view.findViewById(R.id.account_assistant_gridview);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < accountAssistantIcons.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon", accountAssistantIcons[i]);
			map.put("text", accountAssistantTexts[i]);
			data.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(getContext(), data, R.layout.account_assistant_item_1,
				new String[]{"icon", "text"}, new int[]{R.id.account_assistant_icon, R.id.account_assistant_name});
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the dialog this item is on, even if a resume has built a newer one
				assistant.dismiss();
				collectionYJAccount(position);
			}
		});
	}

	/**
	 * Positions 0 to 3 match the four assistant items in grid order, so one case always sets the
	 * trade type for taps on this grid.
	 */
	private void collectionYJAccount(final int position) {
		TradeTypes type = null;
		switch (position) {
		case 0:
			type = TradeTypes.RBCOINS;
			break;
		case 1:
			type = TradeTypes.REWARDS_TO_YJ;
			break;
		case 2:
			type = TradeTypes.BONUS_TO_YJ;
			break;
		case 3:
			type = TradeTypes.RBCOINS_TO_SHOPPING;
			break;

		default:
			break;
		}
		final TradeTypes tradeType = type;
		
		HttpUtils.webGet(getActivity(), new OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				YjTransaction yj = (YjTransaction) factory.create(YjTransaction.class, Gateway.YJ_TRANSACTION);
				return yj.collectCoins("YOUR_APP_KEY", mUser.getId(), tradeType, true);
			}
		}, new OnSuccessListener() {
			
			@Override
			public void onSuccess(Json json) {
				// The server reply counts as success only when its data equals "SUCCESS"; any
				// other reply is silently ignored.
				if (json != null && json.getData().equals("SUCCESS")) {
					Toast.makeText(mContext, getString(R.string.text_collection_success), Toast.LENGTH_SHORT).show();
					// Reloads the YJ child so the collected balance shows.
					mYjFragment.refresh();
				}
			}
		});
	}

	/**
	 * Builds the same grid layout as initYJAccountAssistant but with the three extra-account
	 * items, using the activity instead of mContext for inflation and the builder.
	 */
	private void initExtraAccountAssistant() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.account_assistant, null, false);
		final AlertDialog assistant = mExtraAccountAssistant = new AlertDialog.Builder(getActivity()).setView(view).create();
		GridView gridView = (GridView) view.findViewById(R.id.account_assistant_gridview);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < accountExtraAssistantIcons.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon", accountExtraAssistantIcons[i]);
			map.put("text", accountExtraAssistantTexts[i]);
			data.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(getContext(), data, R.layout.account_assistant_item_1,
				new String[]{"icon", "text"}, new int[]{R.id.account_assistant_icon, R.id.account_assistant_name});
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				assistant.dismiss();
				collectionExtraAccount(position);
			}
		});
	}
	
	/**
	 * Positions 0 to 2 map to the three extra assistant items; the request goes to the
	 * extra-transaction gateway instead of the YJ one.
	 */
	private void collectionExtraAccount(final int position) {
		TradeTypes type = null;
		switch (position) {
		case 0:
			type = TradeTypes.BONUS;
			break;
		case 1:
			type = TradeTypes.BONUS_TO_YJ;
			break;
		case 2:
			type = TradeTypes.RBCOINS_TO_SHOPPING;
			break;

		default:
			break;
		}
		
		final TradeTypes tradeType = type;
		
		HttpUtils.webGet(getActivity(), new OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				ExTransaction extra = (ExTransaction) factory.create(ExTransaction.class, Gateway.EX_TRANSACTION);
				return extra.collectCoins("YOUR_APP_KEY", mUser.getId(), tradeType, true);
			}
		}, new OnSuccessListener() {
			
			@Override
			public void onSuccess(Json json) {
				if (json != null && json.getData().equals("SUCCESS")) {
					Toast.makeText(mContext, getString(R.string.text_collection_success), Toast.LENGTH_SHORT).show();
					mExtraFragment.refresh();
				}
			}
		});
	}
	
	/**
	 * Either child may already be in the manager after the activity is recreated, so a null field
	 * is first filled by tag lookup instead of making a second copy. Example: first call with pos
	 * 1 finds neither tag, creates the YJ child and adds it; a later call with pos 2 hides the YJ
	 * child, finds no extra child, and adds a new one.
	 */
	protected void switchFragment(int pos) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A child already held in a field is hidden here so only the one picked below is visible
		// after commit.
		if(mYjFragment != null) {
			ft.hide(mYjFragment);
		} else {
			mYjFragment = (AccountYJFragment) fm.findFragmentByTag(AccountYJFragment.TAG);
		}
		if(mExtraFragment != null) {
			ft.hide(mExtraFragment);
		} else {
			mExtraFragment = (AccountExtraFragment) fm.findFragmentByTag(AccountExtraFragment.TAG);
		}
		
		switch (pos) {
		case 1:
			if (mYjFragment == null) {
				mYjFragment = new AccountYJFragment();
				ft.add(R.id.account_container, mYjFragment, AccountYJFragment.TAG);
			} else {
				ft.show(mYjFragment);
			}
			break;
		case 2:
			if (mExtraFragment == null) {
				mExtraFragment = new AccountExtraFragment();
				ft.add(R.id.account_container, mExtraFragment, AccountExtraFragment.TAG);
			} else {
				ft.show(mExtraFragment);
			}
			break;
		}
		ft.commit();
		// Read by onActivityResult to decide whether the extra child should be refreshed.
		mCurIndex = pos;
	}
	
	private void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the dialog container only for its layout parameters; attachToRoot is
		// false, so the view stays detached until the popup shows it.
		mPopupView = inflater.inflate(R.layout.account_menu_popupwindow2, (ViewGroup) mMainView.findViewById(R.id.main_menu_dialog), false);
		initBtns(mPopupView);
	}
	
	/**
	 * Replaces menuBtns on every call, so the array always refers to buttons in the most recent
	 * popup view.
	 */
	private void initBtns(View view) {
		menuBtns = new LinearLayout[btn_ids.length];
        for (int i = 0; i < btn_ids.length; i++) {
        	menuBtns[i] = (LinearLayout)view.findViewById(btn_ids[i]);
        	menuBtns[i].setOnClickListener(this);
        }
	}
	
	/**
	 * The PopupWindow is made once with the popup view that exists at that time; later calls only
	 * reset its background, dim the window and show it again.
	 */
	private void showPopupWindow() {
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setTouchable(true);
			// Undoes the 0.9 alpha set below whenever the popup closes by any path, including an
			// outside touch.
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setWindowAlpha(1.0f);
				}
			});
		}
		// A background drawable is set so outside touches and back presses can dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setWindowAlpha(0.9f);
		// Anchors the popup at the top-right corner, 5 dp in from the edge and just below the
		// status bar plus action bar.
		mPopupWindow.showAtLocation(mMainView, Gravity.TOP | Gravity.END, Common.dpTopx(getActivity(), 5), Common.getActionbarHeight(getActivity()) + Common.getStatusbarHeight(getActivity()));
		mPopupWindow.update();
	}
	
	/**
	 * Changes the alpha of the whole host window, not just this fragment's views.
	 */
	@TargetApi(19)
	protected void setWindowAlpha(float alpha) {
		LayoutParams lp = mWindow.getAttributes();
		lp.alpha = alpha;
		mWindow.setAttributes(lp);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_menu_search:		
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(getActivity(), SearchPageActivity.class.getName());
			intent.putExtra(SearchPageActivity.FLAG_HINT, mContext.getString(R.string.account_menu_search));
			intent.putExtra(SearchPageActivity.FLAG_SEARCH_TYPE, SearchPageActivity.FLAG_SEARCH_TYPE_ACCOUNT);
			startActivity(intent);
			break;
		case R.id.account_menu_cognate:	
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.setClassName(getActivity(), YJAccountRelatedPageActivity.class.getName());
			startActivity(intent2);
			break;
		case R.id.account_menu_extra_purchase:
			Intent intent_purchase = new Intent(Intent.ACTION_VIEW);
			intent_purchase.setClassName(getActivity(), ExtraAccountPurchasePageActivity.class.getName());
			startActivityForResult(intent_purchase, PURCHASE_REQUEST_CODE);
			break;
		// Opens the dialog for whichever tab is checked, so the assistant always acts on the
		// visible account.
		case R.id.account_menu_assistant:
			if(radioGroup.getCheckedRadioButtonId() == R.id.account_navigation_default) {
				mYJAccountAssistant.show();
			} else {
				mExtraAccountAssistant.show();
			}
			break;
		// A tap on the already-selected tab only reaches here, not onCheckedChanged, so
		// double-tap-to-top is detected in onClick.
		case R.id.account_navigation_default:
			gotoTop1();
			break;
		case R.id.account_navigation_multi:
			gotoTop2();
			break;
		case R.id.actionbar_menu:
			showPopupWindow();
			break;
		}
		// Runs after the switch for every click; menuBtns must already be set by onResume, and a
		// match means the click came from the popup, which is then closed.
		for(int i = 0; i < menuBtns.length; i++) {
			if(v.getId() == menuBtns[i].getId()) {
				mPopupWindow.dismiss();
				break;
			}
		}
	}

	/**
	 * Tap-timing state shared by gotoTop1 and gotoTop2, so taps on the two tabs count together.
	 */
	private int count;
	private long firstClick;
	private long lastClick;
	
	/**
	 * Detects a double tap within 300 ms. Example: tap at 1000 ms sets count 1 and firstClick
	 * 1000; tap at 1200 ms makes count 2, the gap 200 is under 300, so the child scrolls up; a
	 * third tap at 1250 ms makes count 3 and does nothing; a tap at 1400 ms is over 300 after
	 * firstClick, so count resets and it becomes a new first tap.
	 */
	private void gotoTop2() {
		if (firstClick != 0 && System.currentTimeMillis() - firstClick > 300) {
			count = 0;
		}
		count++;
		if (count == 1) {
			firstClick = System.currentTimeMillis();
		} else if (count == 2) {
			lastClick = System.currentTimeMillis();
			if (lastClick - firstClick < 300) {
				mExtraFragment.gotoTop();
			}
		}
	}

	/**
	 * Same double-tap rule as gotoTop2, applied to the YJ child.
	 */
	private void gotoTop1() {
		if (firstClick != 0 && System.currentTimeMillis() - firstClick > 300) {
			count = 0;
		}
		count++;
		if (count == 1) {
			firstClick = System.currentTimeMillis();
		} else if (count == 2) {
			lastClick = System.currentTimeMillis();
			if (lastClick - firstClick < 300) {
				mYjFragment.gotoTop();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the purchase page, whatever its result code, re-shows and reloads the
		// extra child, but only while that tab is current.
		if(requestCode == PURCHASE_REQUEST_CODE && mCurIndex == 2) {
			switchFragment(2);
			mExtraFragment.refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Rebuilds the popup view and both assistant dialogs on each resume, so each field always
	 * holds a fresh copy.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initPopupWindow();
		initYJAccountAssistant();
		initExtraAccountAssistant();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// their windows go with the screen
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		// Both dialogs are created together in onResume, so this one check is used for both.
		if (mYJAccountAssistant != null) {
			mYJAccountAssistant.dismiss();
			mExtraAccountAssistant.dismiss();
		}
	}
}
