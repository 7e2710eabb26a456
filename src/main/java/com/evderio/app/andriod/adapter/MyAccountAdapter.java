/*
 * Fills a ListView from a list of maps: for each row it copies the value under each key in mFrom
 * into the TextView whose id sits at the same index in mTo. The view type comes from the row's
 * value under mFilterName, with an Integer below 1 giving type 0 and any other Integer giving type
 * 1, or from the parity of the position when that value is not an Integer. getView turns the type
 * into a layout from mResource, reuses a recycled view when given one, and always rebinds it.
 */
package com.evderio.app.andriod.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 会员账户数据适配器
 */

public class MyAccountAdapter extends BaseAdapter {

    public static final String TAG = MyAccountAdapter.class.getSimpleName();

    private List<Map<String, Object>> mData;
    private int[] mResource;
    private int[] mTo;
    private String[] mFrom;
    private String mFilterName;
    private LayoutInflater mInflater;

    public MyAccountAdapter(Context context, List<Map<String, Object>> data, @LayoutRes int[] resource, String[] from, @IdRes int[] to, String filterName) {
        mData = data;
        mResource = resource;
        mFrom = from;
        mTo = to;
        mFilterName = filterName;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View v = null;
        if (convertView == null) {
            // Inflates on every pass and keeps only the last view, so type 0 yields mResource[0]
            // and any other type yields the last layout; with two layouts, type 1 ends on
            // mResource[1].
            for (int i = 0; i < mResource.length; i++) {
                if (type == 0) {
                    v = mInflater.inflate(mResource[0], parent, false);
                } else {
                    v = mInflater.inflate(mResource[i], parent, false);
                }
            }
        } else {
            v = convertView;
        }

        bindView(position, v);

        return v;
    }

    private void bindView(int position, View view) {
        if (view != null) {
            final Map<String, Object> dataSet = mData.get(position);
            if (dataSet != null) {
                // mFrom and mTo are paired by index, so mFrom must be at least as long as mTo;
                // views that are not TextViews are skipped.
                for (int i=0; i < mTo.length; i++) {
                    View v = view.findViewById(mTo[i]);
                    if (v != null) {
                        Object data = dataSet.get(mFrom[i]);
                        String s = data == null ? "" : data.toString();
                        // Also covers a toString that returns null, so the view never receives
                        // null.
                        if (s == null) {
                            s = "";
                        }
                        if (v instanceof TextView) {
                            TextView tv = (TextView) v;
                            tv.setText(s);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Types 0 and 1 are handed out, so list views expect at least two layouts whenever type 1
        // can occur.
        return mResource == null ? 0 : mResource.length;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // Unlike bindView, this reads the row without a null check, so every row must be non-null.
        final Map<String, Object> dataSet = mData.get(position);
        final Object data = dataSet.get(mFilterName);

        if (data instanceof Integer) {
            // A value of 0 or -2 gives type 0, and 3 gives type 1.
            viewType = (int) data < 1 ? 0 : 1;
        } else {
            // A missing or non-Integer value alternates by row, so position 4 gives type 0 and
            // position 5 gives type 1.
            viewType = mResource == null ? 0 : position % 2;
        }

        return viewType;
    }
}
