/*
 * Shows invited-user rows from maps in a ListView and adds a load-more footer that scrolling
 * drives. The constructor installs a scroll listener and a footer. When scrolling stops with the
 * last position visible and a footer attached, isLoading is set and OnLoadingListener.onLoading is
 * called. The caller then ends that load with loadingCompleted, loadingError or loadEnd, each of
 * which clears isLoading. loadingError turns the footer text into a retry button that calls
 * onReload, and loadEnd removes the footer. Rows are inflated and bound through the base class
 * getView.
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
import com.evderio.app.andriod.utils.Common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleInvitedsAdapter extends SimpleListAdapter {
	
	/**
	 * Static, so it collects the footer of every instance built. An entry is dropped once its
	 * footer is removed or its screen is gone.
	 */
	private static List<WeakReference<View>> mFooterViews = new ArrayList<WeakReference<View>>();
	
	/**
	 * Kept so loadEnd can remove the footer from the same list it was added to.
	 */
	private ListView mListView;
	
	/**
	 * The footer this instance added, which is the exact view loadEnd removes.
	 */
	private View mLoadingView;
	
	private LinearLayout mLoadingLayout;
	
	/**
	 * Blocks a second load while one is pending. The scroll trigger or a retry click sets it, and
	 * loadingCompleted, loadingError or loadEnd clear it.
	 */
	private boolean isLoading;
	
	private OnScrollListener mOnScrollListener;
	private OnLoadingListener mOnLoadingListener;
	
	public SimpleInvitedsAdapter(ListView lv, List<Map<String,Object>> data) {
		super(lv, data);
		mListView = lv;
		// This replaces any scroll listener already set on lv, so callers get scroll events
		// through setOnScrollListener(OnScrollListener) instead.
		setOnScrollListener(lv);
		
		setFooterView(lv);
	}
	
	/**
	 * 增加加载更多页脚视图
	 */
	private void setFooterView(ListView lv) {
		if(lv != null) {
			// Footers left by earlier instances are removed from lv first. An entry is dropped
			// when its view was collected or was removed here. A footer on another ListView makes
			// removeFooterView return false, so its entry stays.
			for (Iterator<WeakReference<View>> it = mFooterViews.iterator(); it.hasNext(); ) {
				View footer = it.next().get();
				if (footer == null || lv.removeFooterView(footer)) {
					it.remove();
				}
			}
			// The view is inflated without a parent because ListView gives it layout params when
			// the footer is added.
			mLoadingView = LayoutInflater.from(lv.getContext()).inflate(R.layout.footer_load_more, null, false);
			lv.addFooterView(mLoadingView);
			mLoadingLayout = (LinearLayout) mLoadingView.findViewById(R.id.footer_loading_more_layout);
			mLoadingLayout.setVisibility(View.VISIBLE);
			mFooterViews.add(new WeakReference<View>(mLoadingView));
		}
	}
	
	/**
	 * 加载错误时候的子视图
	 */
	public void loadingError() {
		isLoading = false;
		
		final ProgressBar mProgressBar = (ProgressBar) mLoadingLayout.findViewById(R.id.footer_loading_more_ps);
		mProgressBar.setVisibility(View.GONE);
		final TextView text = (TextView) mLoadingLayout.findViewById(R.id.footer_loading_more_text);
		// A new listener replaces the old one on each loadingError call. A click starts a reload
		// only when no load is pending, and it shows the progress bar again before calling
		// onReload.
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isLoading) {
					isLoading = true;
					
					mProgressBar.setVisibility(View.VISIBLE);
					text.setText("正在加载");
					if(mOnLoadingListener != null) {
						mOnLoadingListener.onReload();
					}
				}
			}
		});
		text.setText("加载失败，点击重新加载");
	}
	
	/**
	 * 设置数据加载触发
	 * @param lv
	 */
	private void setOnScrollListener(final ListView lv) {
		if(lv != null) {
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public synchronized void onScrollStateChanged(AbsListView view, int scrollState) {
					// Example: with 20 rows and one footer, getCount is 21, so the trigger needs
					// last visible position 20, which is the footer itself.
					if (scrollState == SCROLL_STATE_IDLE) {
						
						/*判断是否滚动到底部*/
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							
							// Without a footer, for example after loadEnd, reaching the bottom
							// starts no load.
							if(lv.getFooterViewsCount() > 0 && !isLoading) {
								isLoading = true;
								
								if(mOnLoadingListener != null) {
									mOnLoadingListener.onLoading();
								}
							}
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Scroll positions are only forwarded here, and nothing is triggered from
					// onScroll.
					if(mOnScrollListener != null) {
						mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}
			});
		}
	}
	
	//滚动监听
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener =listener;
	}
	
	/**
	 * 调用外置加载器
	 */
	public interface OnLoadingListener {
		void onLoading();
		void onReload();
	}
	
	//加载监听
	public void setOnLoadingListener(OnLoadingListener listener) {
		mOnLoadingListener = listener;
	}
	
	/**
	 * 加载成功后调用结束标记
	 */
	public synchronized void loadingCompleted() {
		isLoading = false;
	}
	
	//全部加载完毕，移除页脚
	public void loadEnd() {
		isLoading = false;
		
		if(mListView != null && mLoadingView != null) {
			// After this the footer count is what stops the scroll trigger, so a later
			// loadingCompleted call does not bring loading back.
			mListView.removeFooterView(mLoadingView);
		}
	}

	@Override
	public View onCreateViewHolder(int viewType, View convertView, ViewGroup parent) {
		// A non-null convertView is reused as is. The HistoryHolder stored as its tag is what
		// getView passes to onBindViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hist_inviteds_list_item_1, parent, false);
			convertView.setTag(new HistoryHolder(convertView));
		}
		return convertView;
	}

	@Override
	public void onBindViewHolder(int position, ViewHolder holder) {
		// A holder of any other type leaves the row unbound.
		if(holder instanceof HistoryHolder) {

			HistoryHolder viewHolder = (HistoryHolder)holder;
			Map<String,Object> itemMap = getDatas().get(position);
			if(itemMap != null) {
				// A null value empties that field, so a recycled row shows none of the previous
				// user's text. The same applies to each field below.
				if(itemMap.get("uname")!=null){
					viewHolder.mName.setText(Common.toString(itemMap.get("uname")));
				} else {
					viewHolder.mName.setText("");
				}

				if(itemMap.get("mobile")!=null){
					viewHolder.mMobile.setText(Common.toString(itemMap.get("mobile")));
				} else {
					viewHolder.mMobile.setText("");
				}
				if(itemMap.get("email")!=null) {
					viewHolder.mEmail.setText(Common.toString(itemMap.get("email")));
				} else {
					viewHolder.mEmail.setText("");
				}
				if(itemMap.get("regdate")!=null) {
					viewHolder.mDate.setText(Common.toString(itemMap.get("regdate")));
				} else {
					viewHolder.mDate.setText("");
				}
				if(itemMap.get("qq")!=null) {
					viewHolder.mQQ.setText(Common.toString(itemMap.get("qq")));
				} else {
					viewHolder.mQQ.setText("");
				}
				if(itemMap.get("weixin")!=null) {
					viewHolder.mWeixin.setText(Common.toString(itemMap.get("weixin")));
				} else {
					viewHolder.mWeixin.setText("");
				}

			}
		}
	}
	
	/**
	 * Looks up the six text fields once per inflated row, so binding does no view searches.
	 */
	class HistoryHolder extends ViewHolder {
		private TextView mName;
		private TextView mMobile;
		private TextView mEmail;
		private TextView mDate;
		private TextView mQQ;
		private TextView mWeixin;

		public HistoryHolder(View itemView) {
			super(itemView);
			mName = (TextView) itemView.findViewById(R.id.history_uname);
			mMobile = (TextView) itemView.findViewById(R.id.history_mobile);
			mEmail = (TextView) itemView.findViewById(R.id.history_email);
			mDate = (TextView) itemView.findViewById(R.id.history_regdate);
			mQQ= (TextView) itemView.findViewById(R.id.history_qq);
			mWeixin= (TextView) itemView.findViewById(R.id.history_weixin);
		}
	}
	
	public interface OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}
}
