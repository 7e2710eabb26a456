package com.evderio.app.andriod.fragment.ui;

public class AccountYJFragment extends BaseFragment {

	public static final String TAG = AccountYJFragment.class.getSimpleName();

	public void refresh() {
	}

	protected void gotoTop() {
	}
}
