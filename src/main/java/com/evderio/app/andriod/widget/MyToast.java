/*
 * Builds a message dialog from the my_toast_dialog layout, with the text, an optional progress bar
 * and cancel behavior chosen by the caller. Each overload fixes some of the flags and delegates to
 * the five-argument makeText. That method shows the dialog if the activity is still alive and
 * returns it so the caller can dismiss it.
 */
package com.evderio.app.andriod.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evderio.app.andriod.R;

/**
 * 自定义进度条
 * 
 * 
 */

public class MyToast {

	private MyToast() {
	}

	@SuppressLint("InflateParams")
	public final static AlertDialog makeText(Activity context, String text, boolean showProgressbar, boolean isCanceledOnTouchOutside, boolean isCanceled) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_toast_dialog, null, false);
		// Each call's own dialog: nothing static keeps it, or its activity, alive.
		AlertDialog mAlertDialog = new AlertDialog.Builder(context, R.style.my_toast_dialog).create();
		// show() runs before setContentView so the dialog window exists when its content is
		// replaced. If the activity is finishing, the dialog is still built and returned but never
		// shown.
		if (!context.isFinishing() && !mAlertDialog.isShowing()) {
			mAlertDialog.show();
		}
		mAlertDialog.setContentView(view);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText((text == null || text.length() <= 0) ? context.getString(R.string.loading) : text);
		if (showProgressbar) {
			view.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		}
		mAlertDialog.setCancelable(isCanceled);
		mAlertDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		return mAlertDialog;
	}

	public final static AlertDialog makeText(Activity context, String text) {
		return makeText(context, text, false, true, true);
	}

	public final static AlertDialog makeProgressbarText(Activity context, String text) {
		return makeText(context, text, true, true, true);
	}

	public final static AlertDialog makeText(Activity context, String text, boolean isCanceled) {
		return makeText(context, text, false, isCanceled, isCanceled);
	}

	public final static AlertDialog makeProgressbarText(Activity context, String text, boolean isCanceled) {
		return makeText(context, text, true, isCanceled, isCanceled);
	}
}
