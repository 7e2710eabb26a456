/*
 * This final welcome screen holds the button that leaves the startup flow. When it is tapped, the
 * stored user is read and the startup counter in the default configuration goes up by one. The app
 * then opens either the main page or the login page and closes the hosting activity.
 */
package com.evderio.app.andriod.fragment.ui.startup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.app.andriod.LoginPageActivity;
import com.evderio.app.andriod.MainPageActivity;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.StartupPageActivity;
import com.evderio.app.andriod.db.dao.UserDao;
import com.evderio.app.andriod.fragment.ui.BaseFragment;
import com.evderio.app.andriod.utils.SharePreferenceUtils;
import com.evderio.app.andriod.vo.Configration;
import com.evderio.app.andriod.vo.User;

public class WelcomeFragment4 extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.startup_welcome_4, null, false);
		view.findViewById(R.id.begin_user_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toTarget already finishes the activity before returning here.
				toTarget();
				getActivity().finish();
			}
		});
		return view;
	}

	private void toTarget() {
		// The DAO is released at the end of toTarget, after the lookup.
		UserDao userDao = new UserDao(mContext, 1);
		User user = null;
		try {
			// If get throws, user stays null, so the code below falls through to the login page.
			user = userDao.get();
			Configration configration = SharePreferenceUtils.loadDefaultConfig(getActivity());
			// Each tap raises the count by one, for example 3 becomes 4. This runs only if the
			// user lookup did not throw.
			configration.setStartupTimes(configration.getStartupTimes() + 1L);
			SharePreferenceUtils.saveDefaultConfig(getActivity(), configration);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent target = new Intent();
		target.putExtra("from", StartupPageActivity.class.getName());
		// A user is sent to the main page only when one was loaded and its status equals 1. No
		// user, a failed read, or any other status (for example 0) leads to login.
		if (user != null && user.getStatus() == 1) {
			target.setClassName(getActivity(), MainPageActivity.class.getName());
		} else {
			target.setClassName(getActivity(), LoginPageActivity.class.getName());
		}
		userDao.destroy();
		startActivity(target);
		getActivity().finish();
	}
}
