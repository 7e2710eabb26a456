package com.evderio.app.andriod.fragment.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.db.dao.UserDao;
import com.evderio.app.andriod.vo.User;

/**
 * Base of the app's fragments: the host activity and the logged-in user.
 */
public class BaseFragment extends Fragment {

	/** Colours of the pull-to-refresh spinner. */
	public static final int[] REFRESH_COLORS = { R.color.color_theme_lightgreen_background, R.color.color_blue_font,
			R.color.color_lightred_font };

	protected Activity mContext;
	protected User mUser;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = getActivity();
		UserDao userDao = new UserDao(mContext, 1);
		mUser = userDao.get();
		userDao.destroy();
	}
}
