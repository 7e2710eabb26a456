/*
 * Discover screen. Each of six entry views opens MyWebViewPageActivityV2 with a URL built from the
 * web root and a page name.
 */
package com.evderio.app.andriod.fragment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.app.andriod.MyWebViewPageActivityV2;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.utils.Common;

/**
 * 发现: each entry opens its page under the web root in the in-app web page.
 */
public class DiscoverFragment extends BaseFragment {

	public static final String TAG = DiscoverFragment.class.getSimpleName();

	/**
	 * Matched to PAGES by index, so both arrays must keep the same length and order. For example,
	 * index 4 maps discover_shopping to discover/shopping.html.
	 */
	private static final int[] ENTRIES = { R.id.discover_company, R.id.discover_game, R.id.discover_love_events,
			R.id.discover_public_spirited, R.id.discover_shopping, R.id.discover_video };
	private static final String[] PAGES = { "company", "game", "love_events", "public_spirited", "shopping", "video" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_discover_fragment, container, false);
		for (int i = 0; i < ENTRIES.length; i++) {
			// The URL is built once per entry when the view is created and captured as final by
			// its listener, so each click sends its own page.
			final String url = Common.getUrl("discover/" + PAGES[i] + ".html");
			view.findViewById(ENTRIES[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName(mContext, MyWebViewPageActivityV2.class.getName());
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});
		}
		return view;
	}
}
