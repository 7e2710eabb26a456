/*
 * Shows top-up, withdrawal or transaction history rows from maps, using one row layout fixed at
 * construction by the type argument. Weekday and status labels are in English when the configured
 * locale's language is "en", and in Chinese otherwise. The constructor installs a scroll listener,
 * then attaches a load-more footer after detaching footers that earlier instances recorded in a
 * static list of weak references. Reaching the bottom while idle sets isLoading and calls
 * onLoading. loadingCompleted, loadingError or loadEnd must follow to clear the flag, and loadEnd
 * also detaches the footer.
 */
package com.evderio.app.andriod.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.constant.Global;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.SharePreferenceUtils;
import com.evderio.app.andriod.vo.Configration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimpleHistoryAdapter extends SimpleListAdapter {
    public static final int TYPE_TOPUP = 1, TYPE_WITHDRAWAL = 2, TYPE_TRANSACTION = 3;
    public static final int STATUS_FAILED = -1, STATUS_NORMAL = 0, STATUS_SUCCESS = 1;

    /**
     * Indexed by `w - 1` with `w` in 1..7, both starting on Sunday: `w = 1` gives "周日" and "Sun.".
     */
    private static final String[] WEEKENDS_ZH_CN = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] WEEKENDS_EN = new String[]{"Sun.", "Mon.", "Tues.", "Wed.", "Thur.", "Fri.", "Sat."};

    /**
     * Indexed by status + 1: STATUS_FAILED (-1) gives index 0, STATUS_NORMAL (0) gives
     * "in-process", and STATUS_SUCCESS (1) gives an empty label.
     */
    private static final String[] HIST_STATUS_ZH_CN = new String[]{"交易失败", "处理中", ""};
    private static final String[] HIST_STATUS_EN = new String[]{"failure", "in-process", ""};

    private Configration mConfigration = null;
    private Locale mLocale;
    private ListView mListView;
    /**
     * Layout for every row, chosen once from the type argument; this class does not override
     * getItemViewType, so all rows share it.
     */
    private int mResid;
    /**
     * Static and shared by all instances of this class, separate from the account adapter's list.
     * Old footers are dropped from it once removed or once their screen is gone.
     */
    private static List<WeakReference<View>> mFooterViews = new ArrayList<WeakReference<View>>();
    private View mLoadingView;
    private LinearLayout mLoadingLayout;
    private boolean isLoading;
    private OnLoadingListener mOnLoadingListener;
    private OnScrollListener mOnScrollListener;

    public SimpleHistoryAdapter(ListView listView, List<Map<String, Object>> datas, int type) {
        super(listView, datas);
        mListView = listView;
        switch (type) {
            case TYPE_TOPUP:
                mResid = R.layout.hist_topup_list_item_1;
                break;
            case TYPE_WITHDRAWAL:
                mResid = R.layout.hist_withdraw_list_item_1;
                break;
            case TYPE_TRANSACTION:
                mResid = R.layout.hist_transaction_list_item_1;
                break;
        }

        // The saved language index selects an entry of Global.LOCALES. If loading or indexing
        // throws, the stack trace is printed, mLocale stays null and construction continues.
        try {
            mConfigration = SharePreferenceUtils.loadDefaultConfig(listView.getContext());
            int lang = mConfigration.getLanguage();
            mLocale = Global.LOCALES[lang];
        } catch (Exception e) {
            e.printStackTrace();
        }

        setOnScrollListener(listView);
        setFooterView(listView);
    }

    private void setFooterView(ListView listView) {
        if (listView != null) {
            // An entry is dropped when its view has been collected or when this list removed it. A
            // footer on a different ListView stays recorded for a later pass.
            for (Iterator<WeakReference<View>> it = mFooterViews.iterator(); it.hasNext(); ) {
                View footer = it.next().get();
                if (footer == null || listView.removeFooterView(footer)) {
                    it.remove();
                }
            }
            // Inflated without a parent because the ListView adopts it as a footer on the next
            // line.
            mLoadingView = LayoutInflater.from(listView.getContext()).inflate(R.layout.footer_load_more, null, false);
            listView.addFooterView(mLoadingView);
            mLoadingLayout = (LinearLayout) mLoadingView.findViewById(R.id.footer_loading_more_layout);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mFooterViews.add(new WeakReference<View>(mLoadingView));
        }
    }

    /**
     * Hides the spinner, shows "load failed, tap to reload" and makes that text tappable. A tap
     * while idle sets isLoading, shows the spinner and "loading", and calls onReload; taps during
     * a load are ignored. mLoadingLayout must already be set by setFooterView.
     */
    public void loadingError() {
        isLoading = false;
        final ProgressBar mProgressBar = (ProgressBar) mLoadingLayout.findViewById(R.id.footer_loading_more_ps);
        mProgressBar.setVisibility(View.GONE);
        final TextView text = (TextView) mLoadingLayout.findViewById(R.id.footer_loading_more_text);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading) {
                    isLoading = true;
                    mProgressBar.setVisibility(View.VISIBLE);
                    text.setText("正在加载");
                    if (mOnLoadingListener != null) {
                        mOnLoadingListener.onReload();
                    }
                }
            }
        });
        text.setText("加载失败，点击重新加载");
    }


    private void setOnScrollListener(final ListView listView) {
        if (listView != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                /**
                 * 滚动状态改变时调用
                 */
                @Override
                public synchronized void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Example: 15 adapter rows plus the footer make getCount() 16. A load starts
                    // when the list is idle and position 15 is the last one visible.
                    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1) && listView.getFooterViewsCount() > 0) {
                        // 最后一条可见的item位置等于listview加载的item的总数-1 就是 滚动到最底部啦
                        // 如果不加footerViews==0的判断，在人为取消footerView时，listview人为滚动一点，会执行以下代码
                        // 这个执行时候，就会有BUG出现
                        if (!isLoading) {
                            // Set before the callback so that further idle events cannot request a
                            // second page; it is set even when no loading listener is registered.
                            isLoading = true;
                            //加载更多
                            if (mOnLoadingListener != null) {
                                mOnLoadingListener.onLoading();
                            }
                        }
                    }
                }

                /**
                 * 滚动时一直调用
                 */
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (mOnScrollListener != null) {
                        mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            });
        }
    }

    /**
     * Only stores the callback; the installed listener reads it on every scroll event.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        mOnLoadingListener = onLoadingListener;
    }

    /**
     * Clears the flag so that the next bottom-of-list event can load again; call it after each
     * successful load.
     */
    public synchronized void loadingCompleted() {
        isLoading = false;
    }

    /**
     * Clears the flag and detaches this footer, so the footer-count test stops further loads
     * unless another footer remains.
     */
    public void loadEnd() {
        isLoading = false;
        if (mListView != null && mLoadingView != null) {
            mListView.removeFooterView(mLoadingView);
        }
    }

    @Override
    public View onCreateViewHolder(int viewType, View convertView, ViewGroup parent) {
        // A recycled row already carries its HistoryHolder tag, so only a fresh row is inflated
        // from mResid.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mResid, parent, false);
            convertView.setTag(new HistoryHolder(convertView));
        }
        return convertView;
    }

    @Override
    public void onBindViewHolder(int position, ViewHolder holder) {
        if (holder instanceof HistoryHolder) {
            HistoryHolder historyHolder = (HistoryHolder) holder;
            Map<String, Object> dataSet = getDatas().get(position);

            if (dataSet != null) {
                if (dataSet.get("id") != null) {
                    historyHolder.mId.setText(Common.toString(dataSet.get("id")));
                }
                // The value goes through Common.toInteger to getWeekend, which indexes with w - 1,
                // so it must lie in 1..7.
                if (dataSet.get("weekend") != null) {
                    historyHolder.mWeekend.setText(getWeekend(Common.toInteger(dataSet.get("weekend"))));
                }
                if (dataSet.get("submitdate") != null) {
                    historyHolder.mDate.setText(Common.toString(dataSet.get("submitdate")));
                }
                if (dataSet.get("money") != null) {
                    historyHolder.mMoney.setText(Common.toString(dataSet.get("money")));
                }
                if (dataSet.get("desc") != null) {
                    historyHolder.mDesc.setText(Common.toString(dataSet.get("desc")));
                }
                // The value goes through Common.toInteger to getStatus, which indexes with status
                // + 1, so it must lie in -1..1.
                if (dataSet.get("status") != null) {
                    historyHolder.mStatus.setText(getStatus(Common.toInteger(dataSet.get("status"))));
                }
            }
        }
    }

    /**
     * Example: w = 2 gives "Mon." when the locale language is "en" in any case, and "周一"
     * otherwise.
     */
    private String getWeekend(int w) {
        if (mLocale.getLanguage().equalsIgnoreCase("en")) {
            return WEEKENDS_EN[w - 1];
        } else {
            return WEEKENDS_ZH_CN[w - 1];
        }
    }

    /**
     * Example: status -1 gives "failure" under an "en" locale and "交易失败" otherwise.
     */
    private String getStatus(int status) {
        if (mLocale.getLanguage().equalsIgnoreCase("en")) {
            return HIST_STATUS_EN[status + 1];
        } else {
            return HIST_STATUS_ZH_CN[status + 1];
        }
    }

    /**
     * Finds the history row's views once per inflated row so that binding does no view lookups.
     */
    class HistoryHolder extends ViewHolder {
        private TextView mId, mWeekend, mDate, mMoney, mStatus, mDesc;

        public HistoryHolder(View view) {
            super(view);
            mId = (TextView) view.findViewById(R.id.history_id);
            mWeekend = (TextView) view.findViewById(R.id.history_weekend);
            mDate = (TextView) view.findViewById(R.id.history_date);
            mMoney = (TextView) view.findViewById(R.id.history_money);
            mStatus = (TextView) view.findViewById(R.id.history_status);
            mDesc = (TextView) view.findViewById(R.id.history_desc);
        }
    }

    public interface OnLoadingListener {
        void onLoading();

        void onReload();
    }

    public interface OnScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

}
