/*
 * Turns a list of account maps into ListView rows. The layout family is chosen by the type given
 * at construction, and within it each entry's "state" picks an active or inactive row; a null
 * entry becomes a footer row. The constructor installs a scroll listener on the ListView and
 * attaches a load-more footer, after first detaching the footers that earlier instances recorded
 * in the shared static list. When scrolling stops with the last position visible and a footer
 * attached, isLoading is set and onLoading fires. The caller must then call loadingCompleted,
 * loadingError or loadEnd, because no further load starts until one of them clears the flag.
 */
package com.evderio.app.andriod.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.utils.Common;

import java.text.DecimalFormat;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleAccountAdapter extends SimpleListAdapter {
    public static final String TAG = SimpleAccountAdapter.class.getSimpleName();
    /**
     * These values select the layout family in onCreateViewHolder: 11 picks the account_yj layouts
     * and 21 picks the account_extras layouts.
     */
    public static final int TYPE_ACCOUNT_YJ = 11, TYPE_ACCOUNT_EXTRA = 21;
    /**
     * getItemViewType returns only TYPE_NOACTIVE (0), TYPE_ACTIVED (1) or TYPE_FOOTER. The first
     * two lie inside 0..getViewTypeCount()-1, as ListView requires, and TYPE_FOOTER, the
     * platform's ignore value, keeps footer rows out of view recycling.
     */
    public static final int TYPE_NOACTIVE = 0, TYPE_ACTIVED = 1, TYPE_ITEM = 1000, TYPE_FOOTER = AdapterView.ITEM_VIEW_TYPE_IGNORE;
    /**
     * Static, so it is shared by every instance. Each new adapter removes all footers that any
     * earlier instance added before adding its own; a footer leaves the list once removed or
     * once its screen is gone, so the list holds no screen alive.
     */
    private static List<WeakReference<View>> mFooterViews = new ArrayList<WeakReference<View>>();
    /**
     * This instance's own footer; loadEnd removes exactly this view from mListView.
     */
    private View mLoadingView;

    private int mType;// TYPE_ACCOUNT_YJ or TYPE_ACCOUNT_EXTRA

    /**
     * Container inside the footer. loadingError finds the spinner and text through it, so it is
     * set only after setFooterView has run with a non-null list.
     */
    private LinearLayout mLoadingLayout;
    /**
     * Set when onLoading or onReload is requested and cleared by loadingCompleted, loadingError or
     * loadEnd. Both the scroll check and the retry tap test it, so only one request runs at a
     * time.
     */
    private boolean isLoading;

    private ListView mListView;

    /**
     * Read at each trigger. If it is null the request is skipped, but isLoading is still set to
     * true.
     */
    private OnLoadingListener mOnLoadingListener;
    private OnScrollListener mOnScrollListener;

    public SimpleAccountAdapter(ListView listView, List<Map<String, Object>> datas, int type) {
        super(listView, datas);
        mType = type;
        mListView = listView;
        // The scroll listener is installed before the footer is added. A ListView handed to a new
        // adapter loses the footer that an earlier adapter of this class attached.
        setOnScrollListener(listView);
        setFooterView(listView);
    }

    private void setFooterView(ListView listView) {
        if (listView != null) {
            // An entry is dropped when its view has been collected or when this list removed it. A
            // footer attached to a different ListView makes removeFooterView return false, so its
            // entry stays for a later pass.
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
     * a load do nothing.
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


    /**
     * Setting a listener replaces any scroll listener already on that ListView. Outside code
     * therefore gets scroll events through the public overload, which feeds mOnScrollListener.
     */
    private void setOnScrollListener(final ListView listView) {
        if (listView != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                /**
                 * 滚动状态改变时调用
                 */
                @Override
                public synchronized void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Example: 20 adapter rows plus the footer make getCount() 21. The check
                    // passes when the list is idle and position 20, the footer, is the last one
                    // visible.
                    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1) && listView.getFooterViewsCount() > 0) {
                        // 最后一条可见的item位置等于listview加载的item的总数-1 就是 滚动到最底部啦
                        // 如果不加footerViews==0的判断，在人为取消footerView时，listview人为滚动一点，会执行以下代码
                        // 这个执行时候，就会有BUG出现
                        if (!isLoading) {
                            Log.i(TAG, "isLoading.....");
                            // Set before the callback so that another idle event during the
                            // request cannot start a second load.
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
     * Only stores the callback; the listener installed in the constructor reads this field on
     * every scroll event, so it can be replaced at any time.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        mOnLoadingListener = onLoadingListener;
    }

    /**
     * Clears the flag so that the next idle-at-bottom event can request another page; call it
     * after each successful load.
     */
    public synchronized void loadingCompleted() {
        isLoading = false;
        Log.i(TAG, "loadingCompleted.....");
    }

    /**
     * Clears the flag and detaches this footer. The footer-count test in the scroll listener then
     * fails unless another footer is attached.
     */
    public void loadEnd() {
        isLoading = false;
        if (mListView != null && mLoadingView != null) {
            mListView.removeFooterView(mLoadingView);
        }
    }

    /**
     * A null entry means footer, a type the list does not recycle. Integer state 2 or 5 gives `TYPE_ACTIVED`, and any other
     * integer gives `TYPE_NOACTIVE`. A missing or non-Integer state also counts as active, e.g.
     * the string "3" maps to 1.
     */
    @Override
    public int getItemViewType(int position) {
        //根据不同类型的View返回相应的type
        //便于onCreateViewHolder创建相对应的ViewHolder
        Map<String, Object> dataMap = getDatas().get(position);
        if (dataMap == null) {
            return TYPE_FOOTER;
        } else {
            Object state = dataMap.get("state");
            if (state instanceof Integer) {
                int mState = (Integer) state;
                if (mState != 2 && mState != 5) {
                    return TYPE_NOACTIVE;
                }
            }
            return TYPE_ACTIVED;
        }
    }

    @Override
    public View onCreateViewHolder(int viewType, View convertView, ViewGroup parent) {
        // Footer rows are inflated fresh and never reuse convertView. They get a
        // LoadingViewHolder, which onBindViewHolder does not bind.
        if (viewType == TYPE_FOOTER) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_load_more, parent, false);
            convertView.setTag(new LoadingViewHolder(convertView));
        } else if (convertView == null) {
            int res = 0;
            if (viewType == TYPE_ACTIVED) {
                if (mType == TYPE_ACCOUNT_YJ) {
                    res = R.layout.account_yj_list_item_1;
                } else if (mType == TYPE_ACCOUNT_EXTRA) {
                    res = R.layout.account_extras_list_item_1;
                }
            } else if (viewType == TYPE_NOACTIVE) {
                if (mType == TYPE_ACCOUNT_YJ) {
                    res = R.layout.account_yj_list_item_2;
                } else if (mType == TYPE_ACCOUNT_EXTRA) {
                    res = R.layout.account_extras_list_item_2;
                }
            }

            convertView = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
            convertView.setTag(new AccountViewHolder(convertView));
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Counts only the two recycled types; the ignored footer type is not counted.
        return 2;
    }

    @Override
    public void onBindViewHolder(int position, ViewHolder holder) {
        if (holder instanceof AccountViewHolder) {
            AccountViewHolder accountHolder = (AccountViewHolder) holder;
            Map<String, Object> dataSet = getDatas().get(position);

            if (dataSet != null) {
                Log.i(TAG, dataSet.toString());

                // "uname" takes priority over "name". If both are null, a reused row keeps the
                // name text it had before.
                if (dataSet.get("uname") != null) {
                    accountHolder.name.setText(Common.toString(dataSet.get("uname")));
                } else if (dataSet.get("name") != null) {
                    accountHolder.name.setText(Common.toString(dataSet.get("name")));
                }

                // Each field has its own try, so a failing conversion leaves the other fields
                // bound. A null field means the inflated layout has no view with that id.
                try {
                    if (accountHolder.id != null) {
                        accountHolder.id.setText(Common.toString(dataSet.get("id")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (accountHolder.awardcoin != null) {
                        accountHolder.awardcoin.setText(Common.doubleToIntOfString(dataSet.get("awardcoin")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (accountHolder.bonuslimit != null) {
                        accountHolder.bonuslimit.setText(accountHolder.mItemView.getContext().getString(R.string.cumulative_market_award_reached,
                                precision(dataSet.get("bonuslimit"))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (accountHolder.quantity != null) {
                        accountHolder.quantity.setText(precision(dataSet.get("quantity")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (accountHolder.bonus != null) {
                        accountHolder.bonus.setText(precision(dataSet.get("bonus")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (accountHolder.lastbonus != null) {
                        accountHolder.lastbonus.setText(precision(dataSet.get("lastbonus")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (accountHolder.state != null) {
                        accountHolder.state.setText(precision(dataSet.get("state")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (accountHolder.bcounter != null) {
                        accountHolder.bcounter.setText(precision(dataSet.get("bcounter")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts a value to display text. null gives "" and an Integer gives its decimal form. A
     * Double or Float keeps at most two fractional digits and drops trailing zeros: 3.456 gives
     * "3.46", 2.50 gives "2.5" and 2.0 gives "2". Anything else gives toString().
     */
    private String precision(Object o) {
        String s;
        if (o == null) {
            s = "";
        } else if (o instanceof Integer) {
            s = "" + o;
        } else if (o instanceof Double) {
            DecimalFormat df = new DecimalFormat("#.##");
            s = "" + df.format((Double) o);
        } else if (o instanceof Float) {
            DecimalFormat df = new DecimalFormat("#.##");
            s = "" + df.format((Float) o);
        } else {
            s = o.toString();
        }

        return s;
    }

    /**
     * Looks up the row's text views once. Ids that are missing from the chosen layout leave their
     * fields null.
     */
    public class AccountViewHolder extends ViewHolder {
        TextView id, name, bcounter, lastbonus, quantity, awardcoin, bonus, bonuslimit, state;
        View rootView;

        public AccountViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            name = (TextView) itemView.findViewById(R.id.account_name);
            id = (TextView) itemView.findViewById(R.id.account_id);
            quantity = (TextView) itemView.findViewById(R.id.account_quantity);
            awardcoin = (TextView) itemView.findViewById(R.id.account_awardcoin);
            bonus = (TextView) itemView.findViewById(R.id.account_the_bonus);
            bcounter = (TextView) itemView.findViewById(R.id.account_bonus_counter);
            bonuslimit = (TextView) itemView.findViewById(R.id.account_extra_bonuslimit);
            state = (TextView) itemView.findViewById(R.id.account_state);
        }
    }

    public class LoadingViewHolder extends ViewHolder {
        ProgressBar mProgressBar;
        TextView mTextView;
        LinearLayout mLayout;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            this.mProgressBar = (ProgressBar) itemView.findViewById(R.id.footer_loading_more_ps);
            this.mTextView = (TextView) itemView.findViewById(R.id.footer_loading_more_text);
            this.mLayout = (LinearLayout) itemView.findViewById(R.id.footer_loading_more_layout);
        }
    }

    /**
     * onLoading fires when the idle list shows its last position; onReload fires when the retry
     * text set up by loadingError is tapped.
     */
    public interface OnLoadingListener {
        void onLoading();

        void onReload();
    }

    public interface OnScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

}
