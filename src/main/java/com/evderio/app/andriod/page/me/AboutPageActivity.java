package com.evderio.app.andriod.page.me;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.utils.UpdateManager;

public class AboutPageActivity extends ProfilePhotoPageActivity implements View.OnClickListener {
	public static final String TAG = AboutPageActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_settings_about);
		TextView version = (TextView) findViewById(R.id.my_settings_about_version);
		// The version is formatted into a string resource, so if getVersion falls back to an empty
		// string the label still shows, with a blank version.
		version.setText(getString(R.string.my_settings_about_version, getVersion()));
		findViewById(R.id.my_settings_about_mark).setOnClickListener(this);
		findViewById(R.id.my_settings_about_checkforupdates).setOnClickListener(this);
	}

	/**
	 * Looks up this app's own package. If the lookup fails, the stack trace is printed and "" is
	 * returned rather than null.
	 */
	private String getVersion() {
		String version = "";
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
    	case R.id.my_settings_about_mark:
            Uri uri = Uri.parse("market://details?id=" + getPackageName());  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            // The view intent carries the new-task flag, so the store opens in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no store app is installed
                e.printStackTrace();
            }
    		break;
    	case R.id.my_settings_about_checkforupdates:
    		new UpdateManager(this).checkUpdate();
    		break;
		}
	}
}
