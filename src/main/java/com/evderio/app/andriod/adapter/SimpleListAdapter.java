package com.evderio.app.andriod.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

/**
 * BaseAdapter over a list of maps. Subclasses inflate the row and store a ViewHolder as its tag,
 * which getView casts back before binding.
 */
public abstract class SimpleListAdapter extends BaseAdapter {
	
	public static final int TYPE_RESERVED_1 = -1;//保留类型1
    public static final int TYPE_RESERVED_2 = -2;//保留类型2
    public static final int TYPE_RESERVED_3 = -3;//保留类型3
    public static final int TYPE_RESERVED_4 = -4;//保留类型4
    public static final int TYPE_RESERVED_5 = -5;//保留类型5
    
	private List<Map<String,Object>> mDatas;
	private ListView mListView;
	
	private int mRecreatePosition = -1;
	
	public SimpleListAdapter(ListView lv, List<Map<String,Object>> data) {
		mDatas = data;
		mListView = lv;
	}
	
	/**
	 * 设置数据
	 * @param datas
	 */
	public void setDatas(List<Map<String,Object>> datas) {
		mDatas = datas;
	}
	
	/**
	 * 在现有数据后，增加新的数据
	 * @param datas
	 */
	public void addDatas(List<Map<String,Object>> datas) {
		// Appends in place to the list currently held, so mDatas must be non-null.
		mDatas.addAll(datas);
	}
	
	/**
	 * 返回数据
	 * @return
	 */
	public List<Map<String,Object>> getDatas() {
		return mDatas;
	}
	
	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size():0;
	}
	
	@Override
	public Object getItem(int position) {
		return (mDatas != null)? mDatas.get(position):null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ListView getListView() {
		return mListView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int viewType = getItemViewType(position);
		// Any value other than -1, which only reCreate sets while it rebuilds a row, makes the call
		// inflate a new row instead of reusing convertView.
		if(mRecreatePosition != -1) {
			convertView = null;
		}
		if (convertView == null) {
			convertView = onCreateViewHolder(viewType, convertView, parent);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		onBindViewHolder(position, holder);
		return convertView;
	}
	
	/**
	 * 重构
	 * @param position
	 */
	public void reCreate(int position) {
		// Only positions at or after the first visible one are rebuilt. The view built here is not
		// returned or attached; the caller's notifyDataSetChanged shows the row again.
		int first = mListView.getFirstVisiblePosition();
		if(position - first >= 0) {
			mRecreatePosition = position;
			getView(position, null, mListView);
			mRecreatePosition = -1;
		}
	}
	
	public abstract class ViewHolder {
		public View mItemView;//根元素
		
		public ViewHolder(View itemView) {
			mItemView = itemView;
		}
	}
	
	public abstract View onCreateViewHolder(int viewType, View convertView, ViewGroup parent);
	
	public abstract void onBindViewHolder(int position, ViewHolder holder);
	
	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}
	
	public interface OnItemLongClickListener {
		void onItemLongClick(View v, int position);
	}
	
}
