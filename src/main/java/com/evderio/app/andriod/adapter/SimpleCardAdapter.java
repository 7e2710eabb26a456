/*
 * Binds bank-card maps into a single reusable row layout. It sets id, account, bank name and type
 * text, shows a default marker when "defaulted" is 1, and loads the bank logo through
 * MyImageLoader. Each row's CardHolder is kept as the view's tag, and a field is written only when
 * its key holds a non-null value.
 */
package com.evderio.app.andriod.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.utils.MyImageLoader;
import com.evderio.app.andriod.utils.MyImageLoaderHandler;

import java.util.List;
import java.util.Map;

public class SimpleCardAdapter extends SimpleListAdapter {
    public SimpleCardAdapter(ListView listView, List<Map<String, Object>> datas) {
        super(listView, datas);
    }

    @Override
    public View onCreateViewHolder(int viewType, View convertView, ViewGroup parent) {
        // A recycled row already carries its CardHolder tag, so only a fresh row is inflated and
        // tagged.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_card_package_account_list_item_5, parent, false);
            convertView.setTag(new CardHolder(convertView));
        }
        return convertView;
    }

    @Override
    public void onBindViewHolder(final int position, ViewHolder holder) {
        // Only rows tagged by onCreateViewHolder are bound, and position indexes getDatas()
        // directly.
        if (holder instanceof CardHolder) {
            final CardHolder cardHolder = (CardHolder) holder;
            Map<String, Object> dataSet = getDatas().get(position);

            if (dataSet != null) {
                // A missing or null key leaves that view as the reused row had it, for example
                // showing an earlier card's id.
                if (dataSet.get("id") != null) {
                    cardHolder.mId.setText(Common.toString(dataSet.get("id")));
                }

                if (dataSet.get("bank_logo") != null) {
                                    // The logo loads asynchronously; the callback writes to the
                                    // holder only while it still shows the card it was bound to.
                                    final String logo = Common.getUrl("" + dataSet.get("bank_logo"));
                                    // The tag is written before the request. If this view is later
                                    // bound to another logo, the tag changes, and this request's
                                    // callback then fails the equality check and leaves the image
                                    // alone.
                                    cardHolder.mLogo.setTag(logo);
                                    MyImageLoader.getInstance(getListView().getContext(), false).loadImage(logo, new MyImageLoaderHandler.OnImageLoaderListener() {
                                        @Override
                                        public void onImageDownloader(Bitmap bitmap, String url) {
                                            if (logo.equals(cardHolder.mLogo.getTag())) {
                                                cardHolder.mLogo.setImageBitmap(bitmap);
                                            }
                                        }
                                    });
                }

                if (dataSet.get("account") != null) {
                    cardHolder.mAccount.setText(Common.toString(dataSet.get("account")));
                }

                if (dataSet.get("bank_name") != null) {
                    cardHolder.mName.setText(Common.toString(dataSet.get("bank_name")));
                }

                if (dataSet.get("bank_type") != null) {
                    cardHolder.mType.setText(Common.toString(dataSet.get("bank_type")));
                }

                if (dataSet.get("defaulted") != null) {
                    // A value of 1 shows the marker and any other value, such as 0, hides it; a
                    // null "defaulted" leaves the visibility unchanged.
                    if (Common.toInteger(dataSet.get("defaulted")) == 1) {
                        cardHolder.mDefault.setVisibility(View.VISIBLE);
                    } else {
                        cardHolder.mDefault.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Finds the card row's views once per inflated row, so binding does no view lookups.
     */
    class CardHolder extends ViewHolder {
        private TextView mId, mAccount, mDefault, mType, mName;
        private ImageView mLogo;

        public CardHolder(View view) {
            super(view);
            mId = (TextView) view.findViewById(R.id.my_card_package_account_id);
            mAccount = (TextView) view.findViewById(R.id.my_card_package_account_name);
            mDefault = (TextView) view.findViewById(R.id.my_card_package_default);
            mType = (TextView) view.findViewById(R.id.my_card_package_card_type);
            mName = (TextView) view.findViewById(R.id.my_card_package_account_bank_name);
            mLogo = (ImageView) view.findViewById(R.id.my_card_package_account_bank_logo);
        }
    }
}
