/*
 * A page that adds nothing to BaseActivity, with an empty resumeData.
 */
package com.evderio.app.andriod.page.me;

import com.evderio.app.andriod.BaseActivity;

public class ProfilePhotoPageActivity extends BaseActivity {

	@Override
	public void resumeData() {
	}
}
