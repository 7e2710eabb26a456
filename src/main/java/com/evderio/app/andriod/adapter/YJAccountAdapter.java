/*
 * Lists account rows from maps in a RecyclerView on top of BaseAccountAdapter, which is given the
 * page arguments. getItemViewType maps each row's "state" to one of two layouts.
 * onCreateItemViewHolder inflates that layout into a YJItemViewHolder, and onBindItemViewHolder
 * fills its text fields from the same row map. Rows are read by position from the list given to
 * the constructor.
 */
package com.evderio.app.andriod.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.utils.Common;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class YJAccountAdapter extends BaseAccountAdapter {

	/**
	 * The same list object passed to the base constructor. Binding and view types read rows from
	 * here.
	 */
	private List<Map<String,Object>> mDatas;
	
	public YJAccountAdapter(RecyclerView recyclerView, List<Map<String,Object>> data, int page, int pageCount) {
		super(recyclerView, data, page, pageCount);
		mDatas = data;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// Only types TYPE_RESERVED_1 and TYPE_RESERVED_2 choose a layout. getItemViewType decides
		// which type each row gets.
		int res = 0;
		if(viewType == TYPE_RESERVED_1) {
			res = R.layout.account_yj_list_item_1;
		} else if(viewType == TYPE_RESERVED_2) {
			res = R.layout.account_yj_list_item_2;
		}
		
		View view = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
		return new YJItemViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		// A null holder is ignored. A holder of another type, such as one the base class creates,
		// passes the next check and gets nothing bound.
		if(holder == null)return;
		if(holder instanceof YJItemViewHolder) {
			
			YJItemViewHolder accountHolder = (YJItemViewHolder)holder;
			Map<String,Object> itemMap = mDatas.get(position);
			if(itemMap != null) {
				accountHolder.uname.setText(Common.toString(itemMap.get("uname")));
				// Each field has its own try, so a failure in one is printed and the remaining
				// fields are still bound.
				try {
					accountHolder.userid.setText(Common.toString(itemMap.get("id")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			    try {
			    	accountHolder.awardcoin.setText(Common.doubleToIntOfString(itemMap.get("awardcoin")));
			    } catch (Exception e) {
			    	e.printStackTrace();
				}
                try {
                    // An Integer is shown as is, and a Double keeps at most two decimals, so 3.5
                    // shows "3.5" and 7.0 shows "7". Null or any other type leaves the text as it
                    // was.
                    Object b = itemMap.get("bonus");
                    if(b instanceof Integer) {
                        accountHolder.bonus.setText(b+"");
                    } else if(b instanceof Double) {
                        DecimalFormat df = new DecimalFormat("#.##");
                        double d = (Double) itemMap.get("bonus");
                        accountHolder.bonus.setText(df.format(d));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Formatted by the same Integer/Double rule as bonus, for example 2.0 becomes
                    // "2".
                    Object b = itemMap.get("bcounter");
                    if(b instanceof Integer) {
                        accountHolder.bcounter.setText(b+"");
                    } else if(b instanceof Double) {
                        DecimalFormat df = new DecimalFormat("#.##");
                        double d = (Double) itemMap.get("bcounter");
                        accountHolder.bcounter.setText(df.format(d));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

			}
		}
	}

    @Override
    public int getItemViewType(int position) {
        // A null map marks a footer row, so it never reaches the state lookup.
        Map<String,Object> dataMap = mDatas.get(position);
        // A null row gives the footer type without asking the base class.
        if(dataMap == null)return TYPE_FOOTER;
        int type;
        Object state = dataMap.get("state");
        // A state of 2 or 5 selects TYPE_RESERVED_1, and any other Integer selects TYPE_RESERVED_2.
        // A missing or non-Integer state defers to the base class.
        if(state instanceof Integer) {
            int s = (Integer) state;
            // Example: state 5 gives TYPE_RESERVED_1 and layout item_1, and state 3 gives
            // TYPE_RESERVED_2 and layout item_2.
            if(s == 2 || s == 5){
                type = TYPE_RESERVED_1;
            } else {
                type = TYPE_RESERVED_2;
            }
        } else {
            type = super.getItemViewType(position);
        }
        return type;
    }

	/**
	 * 项目点击接口
	 */
	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}
	
	/**
	 * 项目长按接口
	 */
	public interface OnItemLongClickListener {
		void onItemLongClick(View v, int position);
	}

	/**
	 * Holds the five text views found once in either row layout, so both layouts must provide
	 * these ids.
	 */
	public class YJItemViewHolder extends RecyclerView.ViewHolder {

		View rootView;
		TextView uname;
		TextView userid;
		TextView awardcoin;
		TextView bonus;
        TextView bcounter;

		public YJItemViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			uname = (TextView) itemView.findViewById(R.id.account_name);
			userid = (TextView) itemView.findViewById(R.id.account_id);
			awardcoin = (TextView) itemView.findViewById(R.id.account_awardcoin);
			bonus = (TextView) itemView.findViewById(R.id.account_the_bonus);
            bcounter = (TextView) itemView.findViewById(R.id.account_bonus_counter);
		}
	}
}
