/*
 * Shows rows of member account maps, picking one of two layouts from the row's "state" value and
 * filling name, id, quantity, bonus, counter and, where the layout has it, a bonus limit. It
 * relies on the base class for paging and for the null footer row, and it keeps its own reference
 * to the same list so it can read rows while binding. Context is captured when a row view is
 * created and later used to format the bonus limit string. Click and long-click callbacks are
 * attached during binding and receive the row view and its position.
 */
package com.evderio.app.andriod.adapter;

import android.content.Context;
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

/**
 * 额外会员账户列表数据适配器
 */

public class ExtraAccountAdapter extends BaseAccountAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private Context mContext;
    /**
     * The same list object the base class appends footers to and removes them from, so null
     * entries show up here too.
     */
    private List<Map<String, Object>> mDatas;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public ExtraAccountAdapter(RecyclerView recyclerView,
                               List<Map<String, Object>> datas,
                               int page,
                               final int pageCount) {
        super(recyclerView, datas, page, pageCount);

        mDatas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Kept for use in onBindItemViewHolder, which therefore depends on at least one row view
        // having been created first.
        mContext = parent.getContext();
        // Type -1 has layout 1; -2, and the base type of a row without a state, have layout 2.
        int res = viewType == TYPE_RESERVED_1 ? R.layout.account_extras_list_item_1
                : R.layout.account_extras_list_item_2;
        View view = LayoutInflater.from(mContext).inflate(res, parent, false);
        return new ExtraItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer holders are not ExtraItemViewHolder, so they fall through untouched.
        if (holder instanceof ExtraItemViewHolder) {
            final ExtraItemViewHolder accountHolder = (ExtraItemViewHolder) holder;
            Map<String, Object> dataSet = mDatas.get(position);
            if (dataSet != null) {
                accountHolder.name.setText(Common.toString(dataSet.get("name")));
                // Each field is set in its own try block, so a failure on one field still lets the
                // others fill in.
                try {
                    accountHolder.id.setText(Common.toString(dataSet.get("id")));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Only the layout that contains the bonus limit view has this field set; on
                    // the other layout it stays null.
                    if (accountHolder.bonuslimit != null) {
                        accountHolder.bonuslimit.setText(mContext.getString(R.string.cumulative_market_award_reached, Common.toString(dataSet.get("bonuslimit"))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    accountHolder.quantity.setText(Common.toString(dataSet.get("quantity")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Object b = dataSet.get("bonus");

                    // An Integer is shown as is. A Double gets at most two decimals, so 2.0 shows
                    // "2" and 1.236 shows "1.24". Any other value is shown as text, null as "".
                    if (b instanceof Integer) {
                        accountHolder.bonus.setText("" + b);
                    }  else if (b instanceof Double) {
                        DecimalFormat df = new DecimalFormat("#.##");
                        double d = (Double) dataSet.get("bonus");
                        accountHolder.bonus.setText(df.format(d));
                    } else {
                        accountHolder.bonus.setText(Common.toString(b));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Object b = dataSet.get("bcounter");

                    // Follows the same formatting rule as "bonus", so 3.456 shows "3.46".
                    if (b instanceof Integer) {
                        accountHolder.bcounter.setText("" + b);
                    }  else if (b instanceof Double) {
                        DecimalFormat df = new DecimalFormat("#.##");
                        double d = (Double) dataSet.get("bcounter");
                        accountHolder.bcounter.setText(df.format(d));
                    } else {
                        accountHolder.bcounter.setText(Common.toString(b));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mOnItemClickListener != null) {
                    accountHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports the position captured when the row was bound, not one looked
                            // up at click time.
                            mOnItemClickListener.onItemClick(accountHolder.rootView, position);
                        }
                    });
                }

                if (mOnItemLongClickListener != null) {
                    accountHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            // Returning true only after the callback ran marks the long press as
                            // handled, so no plain click follows it.
                            boolean b = false;
                            if (mOnItemLongClickListener != null) {
                                mOnItemLongClickListener.onItemLongClick(accountHolder.rootView, position);
                                b = true;
                            }
                            return b;
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Replaces the base rule: null rows still become the footer, but other rows are split into
        // two layout types.
        int viewType = 0;
        Map<String, Object> dataMap = mDatas.get(position);
        if (dataMap == null) {
            viewType = TYPE_FOOTER;
        } else {
            Object state = dataMap.get("state");
            if (state instanceof Number) {
                // Any Number is cut to an int first, so a Double state of 5.0 or 2.7 gives 5 or 2
                // and picks layout 1.
                int stateCode = ((Number) state).intValue();
                // State 2 or 5 uses layout 1, and any other number uses layout 2. A missing or
                // non-numeric state falls back to the base type.
                viewType = stateCode == 2 || stateCode == 5 ? TYPE_RESERVED_1 : TYPE_RESERVED_2;
            } else {
                // The row is non-null here, so the base returns TYPE_ITEM, which the create method
                // maps to layout 2.
                viewType = super.getItemViewType(position);
            }
        }
        return viewType;
    }

    public class ExtraItemViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView name;
        TextView id;
        TextView quantity;
        TextView bonus;
        TextView bcounter;
        TextView bonuslimit;
        TextView lastbonus;

        public ExtraItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            name = (TextView) itemView.findViewById(R.id.account_name);
            quantity = (TextView) itemView.findViewById(R.id.account_quantity);
            id = (TextView) itemView.findViewById(R.id.account_id);
            bonus = (TextView) itemView.findViewById(R.id.account_the_bonus);
            bcounter = (TextView) itemView.findViewById(R.id.account_bonus_counter);
            // Looked up first so bonuslimit stays null on layouts without that view, which the
            // bind step checks before use.
            if (itemView.findViewById(R.id.account_extra_bonuslimit) != null) {
                bonuslimit = (TextView) itemView.findViewById(R.id.account_extra_bonuslimit);
            }
        }

    }

}
