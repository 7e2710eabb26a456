/*
 * Me screen. Four entries share one click handler that builds a view intent for the matching page.
 * Three pages are started plainly. The profile entry starts the city picker for a result, and
 * onActivityResult writes the returned "value" extra into the city text view.
 */
package com.evderio.app.andriod.fragment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.page.me.AboutPageActivity;
import com.evderio.app.andriod.page.me.ChooseCityPageActivity;
import com.evderio.app.andriod.page.me.MyCardPackagePageActivity;
import com.evderio.app.andriod.page.security.PayPasswdPageActivity;

/**
 * 我: card package, pay password, about, and the city picker whose choice the row shows.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = MeFragment.class.getSimpleName();

	/**
	 * Request code checked in onActivityResult; only the city picker uses it.
	 */
	private static final int REQUEST_CITY = 1;

	/**
	 * Kept so that onActivityResult can find the city text view after the picker returns.
	 */
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.main_me_fragment, container, false);
		mView.findViewById(R.id.me_card_pack).setOnClickListener(this);
		mView.findViewById(R.id.my_settings_account_security_pay_password).setOnClickListener(this);
		mView.findViewById(R.id.my_settings_about).setOnClickListener(this);
		mView.findViewById(R.id.me_profile).setOnClickListener(this);
		return mView;
	}

	@Override
	public void onClick(View v) {
		// All cases share one intent; each case only sets the target class.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		switch (v.getId()) {
		case R.id.me_card_pack:
			intent.setClassName(mContext, MyCardPackagePageActivity.class.getName());
			break;
		case R.id.my_settings_account_security_pay_password:
			intent.setClassName(mContext, PayPasswdPageActivity.class.getName());
			break;
		case R.id.my_settings_about:
			intent.setClassName(mContext, AboutPageActivity.class.getName());
			break;
		case R.id.me_profile:
			intent.setClassName(mContext, ChooseCityPageActivity.class.getName());
			// Returns early so that the intent is not started a second time by the plain
			// startActivity below.
			startActivityForResult(intent, REQUEST_CITY);
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel, or a result with no intent, leaves the city text unchanged.
		if (requestCode == REQUEST_CITY && resultCode == Activity.RESULT_OK && data != null) {
			((TextView) mView.findViewById(R.id.my_qrcode_city)).setText(data.getStringExtra("value"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
