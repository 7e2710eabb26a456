/*
 * Shows the user's extra accounts as a paged list, with a header giving the account count and
 * total bonus, cached in local tables and refreshed from a Hessian web service. The first load
 * paints cached header and rows from the DAOs. It then fetches both remotely, stores them with
 * saveOrReplace and re-reads the DAOs, so the screen is always drawn from the local tables. The
 * inner ObtainExtraAccount holds paging state and picks server or database for later pages. The
 * fragment keeps the refresh flag, the tapped row and the server total, and detail-page results
 * patch or remove the tapped row.
 */
package com.evderio.app.andriod.fragment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.iherus.evderio.webservice.Gateway;
import com.iherus.evderio.webservice.transaction.ExTransaction;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.adapter.SimpleAccountAdapter;
import com.evderio.app.andriod.data.SimpleObtainData;
import com.evderio.app.andriod.db.dao.ParameterDao;
import com.evderio.app.andriod.db.dao.UserExtraAccountDao;
import com.evderio.app.andriod.page.account.ExtraAccountDetailPageActivity;
import com.evderio.app.andriod.page.wallet.PaymentPasswordPageActivity;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.utils.NetworkUtils;
import com.evderio.app.andriod.utils.UIAssistant;
import com.evderio.app.andriod.vo.Json;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * <li>@Description: 额外账户界面</li>
 */
public class AccountExtraFragment extends BaseFragment {

    public static final String TAG = AccountExtraFragment.class.getSimpleName();

    /**
     * Passed to the detail page; onActivityResult acts on the result code alone and never checks
     * this value.
     */
    private final static int REQUEST_CODE = 1;
    /* 初始页面布局根视图 */
    private View mMainView;
    /* 额外账户数据管理对象 */
    private UserExtraAccountDao mAccountDao;
    /* 系统参数数据管理对象 */
    private ParameterDao mParameterDao;
    /* 列表视图 */
    private ListView mListView;
    /* 用于获取额外账户数据的对象 */
    private ObtainExtraAccount mObtainExtraAccount;
    /* 加载适配器 */
    private SimpleAccountAdapter mAccountAdapter;
    /* 动画对话框 */
    private UIAssistant mUiAssistant;
    /* 额外账户的个数 */
    private int quantity;
    /* 额外账户的总奖金 */
    private double bonus;
    /* 总个数 */
    private TextView mQuantity;
    /* 总奖金 */
    private TextView mBonus;
    /* 当前页/总页数 */
    private TextView mPaging;
    /* 总记录数 */
    private TextView mTotal;
    /**
     * Holds the page indicator, which showCurPage shows briefly while the list scrolls.
     */
    private LinearLayout mPagingLayout;

    /* 点击事件的行数 */
    private int mPosition;

    /* 账户的ID */
    private long mAccountId;
    /* 空数据布局 */
    private LinearLayout mNoDataLayout;
    /* 下拉刷新 */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /* 是否正在刷新 */
    private boolean isRefreshing;

    /**
     * The server's total row count, set only by remoteData; it stays 0 until a remote page
     * arrives, which keeps the page indicator hidden.
     */
    private int total;

    /**
     * Incremented on every initView call; only the first call, when it reads 1, starts the initial
     * data load, so later resumes only rebind views and listeners.
     */
    private int mInitCount = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root starts hidden; a runnable posted 100 ms later dismisses the loading dialog and
        // fades the root in over 500 ms.
        mMainView = inflater.inflate(R.layout.account_fragment_2_1, container, false);
        //渐现
        mMainView.setVisibility(View.GONE);
        // 初始化控件助手类
        mUiAssistant = new UIAssistant(getActivity());
        /** 动画对话框 */
        mUiAssistant.createShowLoadingDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mUiAssistant.hideLoadingDialog();
                //渐现
                AlphaAnimation mShowAction = new AlphaAnimation(0.0f, 1.0f);
                mShowAction.setDuration(500);
                mMainView.setAnimation(mShowAction);
                mMainView.setVisibility(View.VISIBLE);
            }
        }, 100);
        //初始化数据操作类
        initDao();

        return mMainView;
    }

    /**
     * 初始化数据库访问对象
     */
    private void initDao() {

        mAccountDao = new UserExtraAccountDao(mContext, 0);

        // 系统参数 额外账户
        mParameterDao = new ParameterDao(mContext, 0, ParameterDao.TYPE_EXTRA);

    }

    /**
     * Runs from every onResume, so views are looked up and listeners attached again each time,
     * while the guarded data load at the end runs once.
     */
    private void initView() {

        // listview点击事件
        mListView = (ListView) mMainView.findViewById(R.id.account_extra_listview);
        // The row's hidden TextViews carry id, name and state; each is read in its own try block,
        // so a failed parse only leaves that extra out and the detail page still opens.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 行数
                mPosition = position;
                // 选中的ID值
                TextView account_id = (TextView) view.findViewById(R.id.account_id);
                TextView account_name = (TextView) view.findViewById(R.id.account_name);
                TextView account_state = (TextView) view.findViewById(R.id.account_state);

                //通过类名启动Activity
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName(getActivity(), ExtraAccountDetailPageActivity.class.getName());

                try {
                    int state = Integer.parseInt(account_state.getText().toString());
                    intent.putExtra("state", state);
                } catch (Exception e) {
                }
                try {
                    intent.putExtra("name", account_name.getText().toString());
                } catch (Exception e) {
                }
                try {
                    // If this parse fails, mAccountId keeps the previous row's id, which
                    // onActivityResult then uses together with mPosition.
                    mAccountId = Long.parseLong(account_id.getText().toString());
                    intent.putExtra("id", mAccountId);
                } catch (Exception e) {
                }
                startActivityForResult(intent, REQUEST_CODE);

            }
        });

        // 总个数
        mQuantity = (TextView) mMainView.findViewById(R.id.account_cumulative_nums);
        // 总奖金
        mBonus = (TextView) mMainView.findViewById(R.id.account_cumulative_bonus);
        // 当前页/总页数
        mPaging = (TextView) mMainView.findViewById(R.id.account_paging);
        // 总记录数
        mTotal = (TextView) mMainView.findViewById(R.id.account_total);
        // 翻页布局
        mPagingLayout = (LinearLayout) mMainView.findViewById(R.id.account_paging_layout);

        // 空数据布局
        mNoDataLayout = (LinearLayout) mMainView.findViewById(R.id.list_data_null);

        // 下拉刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) mMainView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(REFRESH_COLORS);

        // 刷新时拦截触摸事件
        mSwipeRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true while a refresh runs consumes the touch, so no further pull
                // reaches the layout until cancelRefresh clears the flag.
                return isRefreshing;
            }
        });

        //下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefreshing)
                    refresh();
            }
        });

        // 仅首次初始化时加载数据
        if (mInitCount++ == 1)
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs once the layout is attached; the two local reads paint
                    // cached data at once, then the two remote calls replace it when the server
                    // answers.
                    mObtainExtraAccount = new ObtainExtraAccount();
                    mObtainExtraAccount.localHeaderData();
                    mObtainExtraAccount.localData();
                    mObtainExtraAccount.remoteHeaderData();
                    mObtainExtraAccount.remoteData();
                }
            });

    }

    /**
     * Starts only when no refresh is running and NetworkUtils reports a state above zero; reset
     * rewinds the paging so both remote calls fetch page 1 again. Otherwise the spinner started by
     * the pull is stopped, and a toast appears when offline.
     */
    public void refresh() {
        if (!isRefreshing && NetworkUtils.networkState(mContext) > 0) {
            isRefreshing = true;
            // 重置
            mObtainExtraAccount.reset();
            mObtainExtraAccount.remoteHeaderData();
            mObtainExtraAccount.remoteData();
        } else {
            // 取消刷新状态
            mSwipeRefreshLayout.setRefreshing(false);
            if (NetworkUtils.networkState(mContext) <= 0) {
                Toast.makeText(mContext, mContext.getString(R.string.network_disconnected), Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void gotoTop() {
        // 跳转到0条目
        mListView.smoothScrollToPosition(0);
    }

    /**
     * <p>Title: cancelRefresh </p>
     * <p>Description: 取消下拉刷新显示和状态标记 </p>
     */
    private void cancelRefresh() {
        // 停止跳动
        mSwipeRefreshLayout.setRefreshing(false);
        // 设置为非刷新状态
        isRefreshing = false;
    }

    /**
     * DELETE_SUCCESS removes the tapped row from the table and the adapter; the header totals are
     * not recomputed here, so they change only after the next remote header load.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 账户已删除
        if (resultCode != PaymentPasswordPageActivity.DELETE_SUCCESS) {

            // 新账户
            Map<String, Object> datas = mAccountDao.fetch("" + mAccountId);
            // Any result other than DELETE_SUCCESS, including a cancel, refetches the row so edits
            // from the detail page show without a reload.
            List<Map<String, Object>> ls = mObtainExtraAccount.getList();
            // Without a current list there is no row to patch, so nothing changes on screen.
            if (ls != null) {
                // 替换
                ls.set(mPosition, datas);
                //更新数据
                mAccountAdapter.setDatas(ls);
                //重新创建控件
                mAccountAdapter.reCreate(mPosition);
                mAccountAdapter.notifyDataSetChanged();
            }

        } else {

            // 删除
            mAccountDao.delete("" + mAccountId);

            // Removing at mPosition shifts every later row up by one without reloading the page.
            List<Map<String, Object>> datas = mAccountAdapter.getDatas();
            datas.remove(mPosition);
            //更新数据
            mAccountAdapter.setDatas(datas);
            mAccountAdapter.notifyDataSetChanged();


        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on return from the detail page, before or after onActivityResult as the
        // framework orders them.
        initView();
    }

    /**
     * <li>@Description: 用于获取额外账户数据的对象</li>
     * <li>@see: com.evderio.app.andriod.data.SimpleObtainData</li>
     */
    class ObtainExtraAccount extends SimpleObtainData {

        /**
         * Set by the first successful remote page; from then on onLoading fetches later pages from
         * the server, and nothing in this class clears it.
         */
        boolean isLoadRemote = false;

        /**
         * 默认每页获取10条数据
         */
        public ObtainExtraAccount() {
            setPageSize(10);
        }

        @Override
        public void localData() {

            // Reads one page from the local table for the current page number and the page size of
            // 10.
            List<Map<String, Object>> datas = mAccountDao.fetch(getPage(), getPageSize());

            // && binds tighter than ||, so rows are shown when this page has any or when it is not
            // page 1; only an empty first page shows the empty-data layout.
            if (null != datas && datas.size() != 0 || getPage() != 1) {

                /** 隐藏空数据提示布局 */
                mNoDataLayout.setVisibility(View.GONE);

                // Page 1 replaces the list; later pages append to it.
                if (getPage() == 1)
                    setList(datas);
                else
                    addList(datas);

                // A null adapter means a first load, or that remoteData dropped it for page 1, so
                // a new one is built around the current list.
                if (null == mAccountAdapter) {

                    mAccountAdapter = new SimpleAccountAdapter(mListView, getList(), SimpleAccountAdapter.TYPE_ACCOUNT_EXTRA);
                    mListView.setAdapter(mAccountAdapter);

                    // A page shorter than the page size, for example 7 rows with size 10, is the
                    // last one, so the adapter stops offering more.
                    if (null == datas || datas.size() <= 0 || datas.size() < getPageSize()) {
                        mAccountAdapter.loadEnd();
                    }

                    mAccountAdapter.setOnLoadingListener(new SimpleAccountAdapter.OnLoadingListener() {
                        @Override
                        public void onLoading() {
                            // Advances the page, then loads it from the server once isLoadRemote
                            // is set, otherwise from the database.
                            nextPage();
                            if (isLoadRemote)
                                remoteData();
                            else
                                localData();
                        }

                        @Override
                        public void onReload() {

                        }
                    });

                    mAccountAdapter.setOnScrollListener(new SimpleAccountAdapter.OnScrollListener() {
                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                            // With no server total there are no pages to show.
                            if (total == 0) return;

                            // For example, a total of 23 with size 10 gives ceil(2.3) = 3 pages.
                            int pageCount = (int) Math.ceil((double) total / getPageSize());

                            // Example: first 8 and 5 visible gives last 12, which falls in page 2
                            // (10..19): page i holds rows from i * size up to, not including,
                            // (i + 1) * size.
                            int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

                            for (int i = 0; i < pageCount; i++) {
                                if ((getPageSize() * i <= lastVisibleItem) && (lastVisibleItem < (i + 1) * getPageSize())) {
                                    showCurPage(i + 1, pageCount, total);
                                    break;
                                }
                            }

                        }
                    });

                } else {
                    // An empty or short page ends loading; a full page redraws the rows and ends
                    // the loading state.
                    if (null == datas || datas.size() <= 0 || datas.size() < getPageSize()) {
                        mAccountAdapter.loadEnd();
                    } else {
                        //新增
                        mAccountAdapter.notifyDataSetChanged();
                        // 已完成加载
                        mAccountAdapter.loadingCompleted();
                    }
                }

            } else {
                mNoDataLayout.setVisibility(View.VISIBLE);
            }

        }

        /**
         * 获取本地额外账户相关的头部数据
         */
        public void localHeaderData() {

            // Reads the stored summary; a key missing from the map leaves the previous text on
            // screen.
            Map<String, Object> datas = mParameterDao.fetch();

            if (null != datas && datas.size() > 0) {

                if (null != datas.get("quantity")) {
                    quantity = Common.toInteger(datas.get("quantity"));
                    mQuantity.setText(quantity+"");
                }
                // Groups thousands and keeps at most two decimals without trailing zeros, for
                // example 12345.678 shows as 12,345.68 and 100.0 as 100, after a currency sign.
                DecimalFormat df = new DecimalFormat("###,###.##");
                if (null != datas.get("bonus")) {
                    bonus = Common.toDouble(datas.get("bonus"));
                    mBonus.setText("\uffe5" + df.format(bonus));
                }

            }
        }

        /**
         * 获取远程额外账户数据相关的头部数据
         */
        public void remoteHeaderData() {
            // Runs without a loading message, asking the service for the summary of the current
            // user's id.
            HttpUtils.webGet(getActivity(), new HttpUtils.OnWebGetListener() {
                @Override
                public String onWebGet(HessianProxyFactory factory) throws Exception {
                    ExTransaction exts = (ExTransaction) factory.create(ExTransaction.class, Gateway.EX_TRANSACTION);
                    // 获取额外账户统计信息
                    return exts.getExtraSummation("YOUR_SECURITY_TOKEN", mUser.getId());
                }
            }, new HttpUtils.OnSuccessListener() {
                @Override
                public void onSuccess(Json json) {
                    // Both remote calls end the refresh state, so whichever answers first stops
                    // the spinner.
                    cancelRefresh();

                    if (null != json) {
                        Map<String, Object> datas = (Map<String, Object>) json.getData();
                        // 增加ID 用于读取
                        datas.put("id", mUser.getId());
                        // The id key added above lets the stored row be found again, and the
                        // header is then redrawn from the database rather than from the response.
                        mParameterDao.saveOrReplace(datas);
                        localHeaderData();
                    }

                }
            }, new HttpUtils.OnFailureListener() {
                @Override
                public void onFailure(String msg) {
                    cancelRefresh();
                }
            });

        }

        @Override
        public void remoteData() {

            // Shows the loading message while fetching the current page of accounts at the current
            // page size.
            HttpUtils.webGet(getActivity(), getString(R.string.loading), new HttpUtils.OnWebGetListener() {
                @Override
                public String onWebGet(HessianProxyFactory factory) throws Exception {
                    ExTransaction exts = (ExTransaction) factory.create(ExTransaction.class, Gateway.EX_TRANSACTION);
                    // 获取额外账户列表
                    return exts.getExtraAccounts("YOUR_SECURITY_TOKEN", mUser.getId(), getPage(), getPageSize());
                }
            }, new HttpUtils.OnSuccessListener() {
                @Override
                public void onSuccess(Json json) {
                    cancelRefresh();

                    if (null != json) {
                        // 设置标志，之后翻页读取远程数据
                        isLoadRemote = true;

                        // For page 1 the old list and adapter are dropped, so localData sets a
                        // fresh list and builds a new adapter instead of appending to stale rows.
                        if (getPage() == 1) {
                            setList(null);
                            mAccountAdapter = null;
                        }

                        Map<String, Object> datagrid = (Map<String, Object>) json.getData();
                        // The server's full row count, which the scroll listener turns into a page
                        // count.
                        total = (Integer) datagrid.get("total");
                        // The rows are saved locally and then read back by localData for the same
                        // page, so the list always shows database content.
                        List<Map<String, Object>> datas = (List<Map<String, Object>>) datagrid.get("rows");
                        // 存入本地数据库
                        mAccountDao.saveOrReplace(datas);
                        // 显示本地数据库
                        localData();
                    }
                }
            }, new HttpUtils.OnFailureListener() {
                @Override
                public void onFailure(String msg) {
                    cancelRefresh();
                }
            });
        }

        /**
         * Shows, for example, 2/3 with the total, then hides the indicator after 1000 ms; every
         * scroll event posts another hide.
         */
        private void showCurPage(int page, int pageCount, int total) {
            mPagingLayout.setVisibility(View.VISIBLE);
            mPaging.setText(page + "/" + pageCount);
            mTotal.setText("" + total);
            mPagingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPagingLayout.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }
}
