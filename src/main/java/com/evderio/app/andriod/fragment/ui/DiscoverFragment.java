package com.evderio.app.andriod.fragment.ui;

public class DiscoverFragment extends BaseFragment {

	public static final String TAG = DiscoverFragment.class.getSimpleName();
}
