/*
 * Backs a paged RecyclerView list whose rows are maps, adding a loading footer as the list nears
 * its end. A scroll listener set up in the constructor notices when the list can no longer scroll
 * down, moves to the next page, appends a null entry and asks the OnLoadingListener for that page.
 * A null entry is the footer row, so getItemViewType and onCreateViewHolder turn it into a
 * LoadingViewHolder, while other rows go to the subclass's create and bind methods. The caller
 * shares the data list with the adapter, and it must call loadingCompleted, which removes the last
 * entry, while the null footer is still last. loadingError turns the current footer into a button
 * that retries the same page.
 */
package com.evderio.app.andriod.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evderio.app.andriod.R;

import java.util.List;
import java.util.Map;

/**
 * 账户列表数据适配器基类
 */

public abstract class BaseAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 分页加载更多监听器
    private OnLoadingListener mOnLoadingListener;

    /**
     * 加载更多视图加载项
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Fields are read straight from the enclosing adapter by loadingError, so they are left
         * package-visible.
         */
        ProgressBar mProgressBar;
        TextView mTextView;
        LinearLayout mLayout;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.footer_loading_more_ps);
            mTextView = (TextView) itemView.findViewById(R.id.footer_loading_more_text);
            mLayout = (LinearLayout) itemView.findViewById(R.id.footer_loading_more_layout);
        }

    }

    // 自定义接口回调-加载更多数据监听器
    public interface OnLoadingListener {

        /**
         * Receives the page number as it stands after the scroll listener has moved it forward, or
         * the same number again on a retry.
         */
        void onLoading(int page);

    }

    // 保留视图类型定义，从而方便扩展
    public static final int TYPE_RESERVED_1 = -1;
    public static final int TYPE_RESERVED_2 = -2;
    public static final int TYPE_RESERVED_3 = -3;
    public static final int TYPE_RESERVED_4 = -4;
    public static final int TYPE_RESERVED_5 = -5;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;    // 加载更多视图

    /**
     * Set when a footer is appended and cleared by loadingCompleted, so only one page request is
     * in flight at a time.
     */
    private boolean isLoading = false;  // 标识是否正在加载数据
    private int mPage;                // 记录当前页数
    private int mPageCount;             // 总页数
    private List<Map<String, Object>> mDatas;    // 记录列表项数据
    /**
     * Holds the most recently inflated footer, so loadingError can only change a footer that has
     * been created.
     */
    private LoadingViewHolder mLoadingViewHolder;

    // 构造器
    public BaseAccountAdapter(RecyclerView recyclerView,
                              List<Map<String, Object>> datas,
                              int page,
                              int pageCount) {
        mDatas = datas;
        mPage = page;
        mPageCount = pageCount;

        // Registering here means every adapter watches its RecyclerView from construction, before
        // any listener is set.
        setOnScrollListener(recyclerView);
    }

    /**
     * 设置加载更多监听器
     * @param onLoadingListener
     */
    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        mOnLoadingListener = onLoadingListener;
    }

    /**
     * 响应数据加载错误，点击后重新加载当前页
     */
    public void loadingError() {
        // Does nothing when no footer has been inflated yet.
        if (mLoadingViewHolder != null) {
            mLoadingViewHolder.mProgressBar.setVisibility(View.GONE);
            mLoadingViewHolder.mTextView.setText("加载失败，点击重新加载！");
            mLoadingViewHolder.mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLoadingListener != null) {
                        mLoadingViewHolder.mProgressBar.setVisibility(View.VISIBLE);
                        mLoadingViewHolder.mTextView.setText("正在加载");
                        // Asks again for mPage, which already points at the page whose load
                        // failed.
                        mOnLoadingListener.onLoading(mPage);
                    }
                }
            });
        }
    }

    /**
     * 响应数据加载完成操作
     */
    public void loadingCompleted() {
        isLoading = false;

        // Removes whatever entry is last, without checking that it is the null footer.
        if (mDatas != null && mDatas.size() > 0) {
            int last = mDatas.size() - 1;
            mDatas.remove(last);
            notifyItemRemoved(last);
        }
    }

    /**
     * 设置RecyclerView滑动到底部加载更多监听器
     * @param recyclerView
     */
    private void setOnScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A direction of 1 asks whether the list can still scroll down, so false means the
                // bottom is reached.
                if (!ViewCompat.canScrollVertically(recyclerView, 1) && !isLoading) {
                    // Post-increment compares the old page and then moves it on, so page 1 of 3
                    // passes the test and asks for page 2, while page 3 of 3 fails the test and
                    // still becomes 4.
                    if (mPage ++ < mPageCount) {
                        isLoading = true;

                        // The null entry is what getItemViewType reports as TYPE_FOOTER.
                        mDatas.add(null);
                        notifyItemInserted(mDatas.size() - 1);

                        if (mOnLoadingListener != null) {
                            mOnLoadingListener.onLoading(mPage);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows are not rebound, so their text and retry handler stay as loadingError left
        // them.
        if (getItemViewType(position) != TYPE_FOOTER) {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footerLoadView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_load_more, parent, false);
            mLoadingViewHolder = new LoadingViewHolder(footerLoadView);
            return mLoadingViewHolder;
        }

        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Every non-null row is TYPE_ITEM here; subclasses that need more types override this.
        return mDatas.get(position) == null ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * 列表项ViewHolder初始化
     *
     * @param parent
     * @param viewType
     * @return 列表项ViewHolder
     */
    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * 列表项ViewHolder加载数据
     *
     * @param holder
     * @param position
     */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

}
