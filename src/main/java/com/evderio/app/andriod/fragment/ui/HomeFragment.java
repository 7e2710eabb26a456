package com.evderio.app.andriod.fragment.ui;

public class HomeFragment extends BaseFragment {

	public static final String TAG = HomeFragment.class.getSimpleName();
}
