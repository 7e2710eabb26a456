/*
 * Base of the app's regular pages. onCreate opens the user and user-info DAOs and reads the stored
 * records into protected fields for subclasses. It then installs the custom action bar, whose
 * return button goes either to the subclass's own onClick or to finish(). Subclasses fill
 * resumeData, which onResume calls each time the page comes to the foreground. onDestroy closes
 * both DAOs before the framework teardown, so subclasses must not use them after that.
 */
package com.evderio.app.andriod;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.app.andriod.db.dao.UserDao;
import com.evderio.app.andriod.db.dao.UserInfoDao;
import com.evderio.app.andriod.vo.User;
import com.evderio.app.andriod.vo.UserInfo;

/**
 * Base of the app's pages: the logged-in user and the custom action bar; BaseFragmentActivity
 * closes it on the exit broadcast. resumeData() runs on every resume.
 */
public abstract class BaseActivity extends BaseFragmentActivity {

	/**
	 * Holds this activity so that anonymous listeners in subclasses can use it as a context.
	 */
	protected Activity mContext;
	protected User mUser;
	protected UserDao mUserDao;
	protected UserInfo mUserInfo;
	protected UserInfoDao mUserInfoDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Both DAOs stay open until onDestroy. mUser and mUserInfo are read only once, here, so a
		// subclass that changes the stored user must read it again, as LoginPageActivity does
		// after saving.
		mUserDao = new UserDao(this, 0);
		mUserInfoDao = new UserInfoDao(this, 0);
		mUser = mUserDao.get();
		mUserInfo = mUserInfoDao.get();

		// getActionBar returns null when the theme has no action bar; the page then gets no custom
		// bar, and setActionBarTitle does nothing.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar);
			View returnView = actionBar.getCustomView().findViewById(R.id.actionbar_return);
			// A subclass that implements OnClickListener receives the return button's click in its
			// own onClick. That is why those onClick methods call finish() for any id they do not
			// handle.
			if (this instanceof View.OnClickListener) {
				returnView.setOnClickListener((View.OnClickListener) this);
			} else {
				returnView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			// The title starts as the activity label; subclasses can replace it later with
			// setActionBarTitle.
			setActionBarTitle(getTitle().toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on the first start as well as on each return, after onCreate has set up the
		// views, so resumeData can fill them.
		resumeData();
	}

	@Override
	protected void onDestroy() {
		// The DAOs are closed before super.onDestroy; BaseFragmentActivity's onDestroy then
		// unregisters the exit receiver.
		mUserDao.destroy();
		mUserInfoDao.destroy();
		super.onDestroy();
	}

	/**
	 * 每次页面恢复时刷新数据
	 */
	public abstract void resumeData();

	public void setActionBarTitle(String title) {
		ActionBar actionBar = getActionBar();
		// The custom view is checked too, so a call on a page without an action bar does nothing.
		if (actionBar != null && actionBar.getCustomView() != null) {
			((TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title)).setText(title);
		}
	}

	public void onHttpToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Only the translucent-status bit is set or cleared; every other window flag keeps its
		// value. The change takes effect when the attributes are written back below.
		if (on) {
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		getWindow().setAttributes(params);
	}
}
