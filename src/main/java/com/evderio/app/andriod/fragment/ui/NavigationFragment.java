/*
 * Bottom navigation bar with four tabs. A tab click highlights that tab and passes its index to
 * the host activity in a Bundle under "tabIndex"; the host must implement OnChooseListener.
 * onCreateView reads the icon and text view ids and the normal and pressed icons from four
 * resource arrays, indexed in the same order as TABS.
 */
package com.evderio.app.andriod.fragment.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.utils.Common;

/**
 * 底部导航: a tap on a tab hands "tabIndex" (0..3) to the activity's onChoose; the chosen tab
 * shows its pressed icon and text colour.
 */
public class NavigationFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = NavigationFragment.class.getSimpleName();

	/**
	 * The position in this array is the tab index, and the four resource arrays must list their
	 * entries in this same order.
	 */
	private static final int[] TABS = { R.id.main_navigation_home_v2, R.id.main_navigation_account_v2,
			R.id.main_navigation_discover_v2, R.id.main_navigation_me_v2 };

	private View mView;
	private int[] mImageIds;
	private int[] mTextIds;
	private int[] mNormalIcons;
	private int[] mPressIcons;

	public interface OnChooseListener {
		void onChoose(Bundle bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.main_navigation_fragment, container, false);
		Resources res = getResources();
		mImageIds = Common.getIntArray(res, R.array.navigation_image_ids);
		mTextIds = Common.getIntArray(res, R.array.navigation_text_ids);
		mNormalIcons = Common.getIntArray(res, R.array.normal_navigation_icon_ids);
		mPressIcons = Common.getIntArray(res, R.array.press_navigation_icon_ids);
		for (int tab : TABS) {
			mView.findViewById(tab).setOnClickListener(this);
		}
		// Highlights the first tab at start without notifying the activity.
		select(0);
		return mView;
	}

	@Override
	public void onClick(View v) {
		// Finds the index of the clicked id; for example, a click on the discover tab gives i = 2.
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == v.getId()) {
				select(i);
				Bundle bundle = new Bundle();
				bundle.putInt("tabIndex", i);
				((OnChooseListener) getActivity()).onChoose(bundle);
			}
		}
	}

	/**
	 * Every tab is repainted on each call: the chosen tab gets its pressed icon and theme-green
	 * text, and the others get their normal icon and gray text.
	 */
	private void select(int index) {
		for (int i = 0; i < TABS.length; i++) {
			((ImageView) mView.findViewById(mImageIds[i])).setImageResource(i == index ? mPressIcons[i] : mNormalIcons[i]);
			((TextView) mView.findViewById(mTextIds[i])).setTextColor(Common.getColor(getResources(),
					i == index ? R.color.color_theme_lightgreen_background : R.color.color_gray));
		}
	}
}
