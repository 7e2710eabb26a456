/*
 * A single welcome screen for the startup flow that only inflates the third welcome layout.
 */
package com.evderio.app.andriod.fragment.ui.startup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.fragment.ui.BaseFragment;

public class WelcomeFragment3 extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout's own root layout attributes are ignored when it is
		// inflated.
		return inflater.inflate(R.layout.startup_welcome_3, null, false);
	}
}
