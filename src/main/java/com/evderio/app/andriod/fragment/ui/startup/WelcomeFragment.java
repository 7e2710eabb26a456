/*
 * Supplies a single welcome view for the startup screen, inflated from startup_welcome_1 with no
 * parent.
 */
package com.evderio.app.andriod.fragment.ui.startup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.fragment.ui.BaseFragment;

public class WelcomeFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.startup_welcome_1, null, false);
	}
}
