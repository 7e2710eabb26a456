/*
 * Wraps a modal AlertDialog built from the tip_dialog layout for one Activity. Every makeDialog
 * overload fills in nulls and calls the six-argument one, which builds the dialog only when none
 * is showing. Because it returns this, a call such as makeDialog(text, listener).show() chains,
 * and show() then displays the stored dialog. The OK button always closes the dialog before
 * running its listener. The cancel button appears only when a cancel listener is given.
 */
package com.evderio.app.andriod.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evderio.app.andriod.R;

public class MyTipDialog {
	private Activity mContext;
	/**
	 * Replaced by each makeDialog call made while no dialog is showing; null until the first call.
	 */
	private AlertDialog mAlertDialog;
	
	public MyTipDialog(Activity context){
		mContext = context;
	}

	public Activity getActivity() {
		return mContext;
	}

	/**
	 * 
	 * @param text
	 * @param onOkListener 默认null
	 * @param onCancelListener 默认null
	 * @return
	 */
	public MyTipDialog makeDialog(String text,OnClickOkListener onOkListener,OnClickCancelListener onCancelListener){
		return makeDialog(null, text,null,null,onOkListener,onCancelListener);
	}

	/**
	 * 
	 * @param text
	 * @param onOkListener 默认null
	 * @return
	 */
	public MyTipDialog makeDialog(String text,OnClickOkListener onOkListener){
		return makeDialog(null, text,null,null,onOkListener,null);
	}

	/**
	 * 
	 * @param text
	 * @param textOk 默认null
	 * @param onClickOkListener 默认null
	 * @return
	 */
	public MyTipDialog makeDialog(String text,String textOk,OnClickOkListener onClickOkListener){
		return makeDialog(null, text,textOk,null,onClickOkListener,null);
	}

	/**
	 * 
	 * @param text 默认null
	 * @return
	 */
	public MyTipDialog makeDialog(String text){
		// Resolves to the text-and-OK-listener overload, so the dialog has only an OK button that
		// just closes it.
		return makeDialog(text, null);
	}
	
	/**
	 * 
	 * @param text 默认null
	 * @param textCancel 默认null
	 * @param onClickOkListener 默认null
	 * @param onCancelListener 默认null
	 * @return
	 */
	public MyTipDialog makeDialog(String text,String textCancel,OnClickOkListener onClickOkListener,OnClickCancelListener onCancelListener){
		return makeDialog(null, text,null,textCancel,onClickOkListener,onCancelListener);
	}
	
	/**
	 * 
	 * @param text 默认null
	 * @param textOk 默认null
	 * @param textCancel 默认null
	 * @param onClickOkListener 默认null
	 * @param onCancelListener 默认null
	 * @return
	 */
	@SuppressLint("InflateParams")
	public MyTipDialog makeDialog(String text,String textOk,String textCancel,OnClickOkListener onClickOkListener,OnClickCancelListener onCancelListener){
		return makeDialog(null, text,textOk,textCancel,onClickOkListener,onCancelListener);
	}
	
	/**
	 * 
	 * @param title 默认null
	 * @param text 默认null
	 * @param textOk 默认null
	 * @param textCancel 默认null
	 * @param onOkListener 默认null
	 * @param onCancelListener 默认null
	 * @return
	 */
	@SuppressLint("InflateParams")
	public MyTipDialog makeDialog(String title,String text,String textOk,String textCancel,final OnClickOkListener onOkListener,final OnClickCancelListener onCancelListener){
		// While a dialog is showing, the call changes nothing and the current dialog stays.
		if (!isShowing()) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null,false);
			mAlertDialog = new AlertDialog.Builder(mContext).setView(view).create();
			// Neither back presses nor outside touches close it; only the button handlers below
			// dismiss it.
			mAlertDialog.setCanceledOnTouchOutside(false);
			mAlertDialog.setCancelable(false);
			
			TextView titleTV = (TextView) view.findViewById(R.id.title);
			if (title != null && title.length()>0) {
				titleTV.setText(title);
			}
			
			TextView tv = (TextView) view.findViewById(R.id.text);
			// Null or empty text falls back to the unknown_error string resource.
			tv.setText((text!=null&&text.length()>0)?text:mContext.getString(R.string.unknown_error));
			
			Button mOk = (Button) view.findViewById(R.id.btn_ok);
			// A null label keeps the layout's own button text.
			if (textOk != null) {
				mOk.setText(textOk);
			}
			Button mCancel = (Button) view.findViewById(R.id.btn_cancel);
			if (textCancel != null) {
				mCancel.setText(textCancel);
			}
			mOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mAlertDialog.dismiss();
					if (onOkListener != null) {
						onOkListener.onClickOk();
					}
				}
			});
			
			// Without a cancel listener the cancel button is removed from the layout even when
			// textCancel is given.
			if (onCancelListener != null) {
				mCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						onCancelListener.onClickCancel();
					}
				});
			} else {
				mCancel.setVisibility(View.GONE);
			}
			
		}
		return this;
	}
	
	public void show() {
		// Does nothing before makeDialog has run, while already showing, or once the activity is
		// finishing.
		if (!isShowing() && mAlertDialog!=null && !mContext.isFinishing()) {
			mAlertDialog.show();
		}
	}
	
	public boolean isShowing() {
		return mAlertDialog == null ? false : mAlertDialog.isShowing();
	}
	
	
	public static interface OnClickOkListener{
		public void onClickOk();
	}
	
	public static interface OnClickCancelListener{
		public void onClickCancel();
	}
	
	public static interface onDismissListener {
		public void onDismiss();
	}
	
}
