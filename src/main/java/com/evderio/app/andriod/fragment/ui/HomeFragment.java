/*
 * Home screen. Its scan entry starts CaptureActivity and passes MainPageActivity's class name as
 * the "from" extra.
 */
package com.evderio.app.andriod.fragment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.app.andriod.MainPageActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.qrcode.CaptureActivity;

/**
 * 首页: its scan entry opens the QR scanner.
 */
public class HomeFragment extends BaseFragment {

	public static final String TAG = HomeFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_home_fragment, container, false);
		view.findViewById(R.id.home_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target is set by class name on mContext, which BaseFragment sets in
				// onAttach, so the click relies on the fragment being attached.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(mContext, CaptureActivity.class.getName());
				intent.putExtra("from", MainPageActivity.class.getName());
				startActivity(intent);
			}
		});
		return view;
	}
}
