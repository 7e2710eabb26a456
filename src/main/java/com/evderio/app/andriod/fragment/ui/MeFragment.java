package com.evderio.app.andriod.fragment.ui;

public class MeFragment extends BaseFragment {

	public static final String TAG = MeFragment.class.getSimpleName();
}
