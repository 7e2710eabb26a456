/*
 * Adapts a list of fragments to a pager, with one page for each list entry, in list order.
 */
package com.evderio.app.andriod.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evderio.app.andriod.fragment.ui.BaseFragment;

import java.util.List;

/**
 * Pages of fragments, one a page.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The caller's list is kept as the same object; the count and positions follow it directly.
	 */
	private List<BaseFragment> mFragments;

	public MyFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the same fragment instance on each call; position must be in 0..size-1, or the
		// list throws.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
