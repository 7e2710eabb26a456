package com.evderio.app.andriod.fragment.ui;

import android.os.Bundle;

public class NavigationFragment extends BaseFragment {

	public static final String TAG = NavigationFragment.class.getSimpleName();

	public interface OnChooseListener {
		void onChoose(Bundle bundle);
	}
}
