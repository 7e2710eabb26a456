/*
 * Shows the user's YJ accounts in a RecyclerView with pull-to-refresh and load-more paging.
 * onCreateView first shows page 1 from the local cache, then requests page 1 from the server. Each
 * server page is saved back to the cache and handed to showPage, which rebuilds the adapter for
 * page 1 and appends later pages. The adapter asks for more pages through its loading listener,
 * using a page count derived from the server's total. A tapped row opens the detail page for a
 * result; on return, that one row is read again from the cache and redrawn.
 */
package com.evderio.app.andriod.fragment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caucho.hessian.client.HessianProxyFactory;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.adapter.YJAccountAdapter;
import com.evderio.app.andriod.db.dao.UserYjAccountDao;
import com.evderio.app.andriod.page.account.YJAccountDetailPageActivity;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.vo.Json;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.transaction.YjTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一九账号界面: the user's YJ accounts, fetched page by page from the server and cached in
 * user_yj_account; a tapped row opens its detail page.
 */
public class AccountYJFragment extends BaseFragment {

	public static final String TAG = AccountYJFragment.class.getSimpleName();

	/**
	 * Used for both the cache read and the server request, so cached and remote pages line up.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Request code for the detail page; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_CODE = 1;

	private RecyclerView mListView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private UserYjAccountDao mAccountDao;
	private YJAccountAdapter mAccountAdapter;
	/**
	 * The rows the adapter shows. The list is replaced on page 1, grows in place on later pages,
	 * and is indexed by both the click position and mPosition.
	 */
	private List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
	/* 点击事件的行数 */
	private int mPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.account_fragment_1_1, container, false);
		mAccountDao = new UserYjAccountDao(mContext, 0);
		mListView = (RecyclerView) view.findViewById(R.id.account_yj_listview);
		mListView.setLayoutManager(new LinearLayoutManager(mContext));
		// A click listener is set on each row as it attaches, so recycled rows get one too. The
		// adapter position is read at click time rather than captured, so it stays correct after
		// scrolling.
		mListView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View row) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getChildAdapterPosition returns -1 for a row that is being removed, and
						// openDetail's range check rejects it.
						openDetail(mListView.getChildAdapterPosition(v));
					}
				});
			}

			@Override
			public void onChildViewDetachedFromWindow(View row) {
			}
		});
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeResources(REFRESH_COLORS);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull always reloads from page 1, which rebuilds the adapter and drops any
				// later pages already shown.
				loadPage(1);
			}
		});
		// 先显示缓存, 再读取远程数据
		showPage(1, mAccountDao.fetch(1, PAGE_SIZE), 1);
		// The cached rows were shown with a page count of 1; this server reply replaces them with
		// page 1 and the real page count.
		loadPage(1);
		return view;
	}

	private void openDetail(int position) {
		// Any position out of range, including -1, gives no account, so the tap is ignored.
		Map<String, Object> account = position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
		if (account != null) {
			// Remembered so that onActivityResult knows which row to read again.
			mPosition = position;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(mContext, YJAccountDetailPageActivity.class.getName());
			// The id is sent as a long because the detail page reads it with getLongExtra and a
			// default of 0.
			intent.putExtra("id", (long) Common.toInteger(account.get("id")));
			intent.putExtra("uname", Common.toString(account.get("uname")));
			intent.putExtra("state", Common.toInteger(account.get("state")));
			startActivityForResult(intent, REQUEST_CODE);
		}
	}

	/**
	 * Page 1 replaces the rows and the adapter; a later page ends the footer's loading and is
	 * appended.
	 */
	private void showPage(int page, List<Map<String, Object>> rows, int pageCount) {
		if (page == 1) {
			// The rows are copied, so the adapter's list is never the same object as the cache or
			// server list.
			mDatas = new ArrayList<Map<String, Object>>(rows);
			// 只保留当前适配器的加载更多监听
			mListView.clearOnScrollListeners();
			mAccountAdapter = new YJAccountAdapter(mListView, mDatas, 1, pageCount);
			// The adapter reports the page it wants next, and loadPage fetches it; the reply then
			// reaches the else branch below.
			mAccountAdapter.setOnLoadingListener(new YJAccountAdapter.OnLoadingListener() {
				@Override
				public void onLoading(int page) {
					loadPage(page);
				}
			});
			mListView.setAdapter(mAccountAdapter);
		} else {
			mAccountAdapter.loadingCompleted();
			mDatas.addAll(rows);
			mAccountAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches one page for the current user. Both success and failure stop the refresh spinner.
	 * Only a failed later page is reported to the adapter; a failed page 1 leaves the rows already
	 * shown in place.
	 */
	private void loadPage(final int page) {
		HttpUtils.webGet(getActivity(), new HttpUtils.OnWebGetListener() {
			@Override
			public String onWebGet(HessianProxyFactory factory) throws Exception {
				YjTransaction yj = (YjTransaction) factory.create(YjTransaction.class, Gateway.YJ_TRANSACTION);
				return yj.getYjAccounts("YOUR_SECURITY_TOKEN", mUser.getId(), page, PAGE_SIZE);
			}
		}, new HttpUtils.OnSuccessListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Json json) {
				mSwipeRefreshLayout.setRefreshing(false);
				// The reply data is a map holding the page's rows under "rows" and the full count
				// under "total".
				Map<String, Object> datagrid = (Map<String, Object>) json.getData();
				List<Map<String, Object>> rows = (List<Map<String, Object>>) datagrid.get("rows");
				// 存入本地数据库
				mAccountDao.saveOrReplace(rows);
				int total = Common.toInteger(datagrid.get("total"));
				// Rounds up: a total of 23 with PAGE_SIZE 10 gives (23+9)/10 = 3 pages, and a
				// total of 0 gives 0 pages.
				showPage(page, rows, (total + PAGE_SIZE - 1) / PAGE_SIZE);
			}
		}, new HttpUtils.OnFailureListener() {
			@Override
			public void onFailure(String error) {
				mSwipeRefreshLayout.setRefreshing(false);
				// After a page 1 failure the cached rows stay as they are; a later page's failure
				// lets the adapter show its error state.
				if (page > 1) {
					mAccountAdapter.loadingError();
				}
			}
		});
	}

	/**
	 * Shows the spinner first, because SwipeRefreshLayout shows it by itself only for a pull
	 * gesture.
	 */
	public void refresh() {
		mSwipeRefreshLayout.setRefreshing(true);
		loadPage(1);
	}

	protected void gotoTop() {
		mListView.smoothScrollToPosition(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回详情页后重新读取该账号
		if (requestCode == REQUEST_CODE && mPosition < mDatas.size()) {
			// Reads the row again by its id, so the list picks up whatever the cache now holds for
			// that account. A null result leaves the row unchanged.
			Map<String, Object> account = mAccountDao.fetch(Common.toString(mDatas.get(mPosition).get("id")));
			if (account != null) {
				mDatas.set(mPosition, account);
				mAccountAdapter.notifyItemChanged(mPosition);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Closes the DAO opened in onCreateView.
		mAccountDao.destroy();
		super.onDestroy();
	}
}
