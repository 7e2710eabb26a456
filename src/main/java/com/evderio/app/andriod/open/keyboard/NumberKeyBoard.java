/*
 * This is a numeric keypad shown in a PopupWindow anchored to the bottom of the screen. It writes
 * digits and a decimal point into one target TextView. Each key in the inflated layout reports to
 * onClick, which edits an EditText at its cursor or rewrites a plain TextView at its end. The
 * isActive flag follows show and hide. A second "last" field lets delete carry on into a previous
 * field once the current one is empty.
 */
package com.evderio.app.andriod.open.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evderio.app.andriod.R;

public class NumberKeyBoard implements View.OnClickListener {
	/**
	 * The first eleven ids line up by index with chs, so ids[i] types chs[i]. The delete and hide
	 * keys have no character.
	 */
	private static final int ids[] = { R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9, R.id.number_point,
			R.id.number_del, R.id.keyboard_visibility };
	private static final char chs[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.' };
	private TextView mTextView;
	private TextView mLastTextView;
	private PopupWindow mPopupWindow;
	/**
	 * Set by show and cleared by hide. Dismissing the popup in any other way does not reset it.
	 */
	private boolean isActive;

	public NumberKeyBoard(Context context, TextView textView) {
		this(context, true, textView);
	}

	public NumberKeyBoard(Context context, boolean enable, TextView textView) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTextView = textView;
		// Installs the focus listener that stops the system soft keyboard from opening for this
		// field.
		focus();
		View view = mInflater.inflate(R.layout.keyboard_number_view, null, false);
		// The final argument makes the popup focusable, so it takes key events such as Back.
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.keyboard_anim);
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == R.id.number_point) {
				TextView tv = (TextView) view.findViewById(ids[i]);
				// When disabled, the point key gets no listener and is made unclickable, so only
				// digits can be typed.
				if (enable) {
					tv.setText(".");
					tv.setOnClickListener(this);
				} else {
					tv.setClickable(false);
				}
			} else {
				view.findViewById(ids[i]).setOnClickListener(this);
			}
		}
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// Returning false leaves the Back event unconsumed after the keypad is hidden.
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						hide();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Later key presses go to the new field. The focus listener is not reinstalled until show is
	 * called.
	 */
	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	/**
	 * This is the field that delete moves into when the current plain TextView is already empty.
	 */
	public void setLastTextView(TextView textView) {
		mLastTextView = textView;
	}

	public void show() {
		// The popup spans the full width at the bottom of the window, with the target field as its
		// anchor.
		mPopupWindow.showAtLocation(mTextView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mTextView.requestFocus();
		focus();
		isActive = true;
	}

	public void show(int animation) {
		mPopupWindow.setAnimationStyle(animation);
		mPopupWindow.showAtLocation(mTextView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mTextView.requestFocus();
		focus();
		isActive = true;
	}

	@SuppressLint("NewApi")
	private void focus() {
		mTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && mTextView instanceof EditText) {
					EditText editText = (EditText) mTextView;
					if (Build.VERSION.SDK_INT >= 21) {
						editText.setShowSoftInputOnFocus(false);
					} else {
						editText.setFocusable(false);
					}
				}

			}
		});
	}

	public void hide() {
		mPopupWindow.dismiss();
		mTextView.clearFocus();
		isActive = false;
	}

	public boolean isActive() {
		return this.isActive;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.keyboard_visibility) {
			hide();
		} else {
			// EditText extends TextView, so it must be tested first, or it would take the
			// plain-text branch.
			if (mTextView instanceof EditText) {
				Editable editable = (Editable) mTextView.getText();
				int start = mTextView.getSelectionStart();
				if (id == R.id.number_del) {
					if (editable != null && editable.length() > 0) {
						if (start > 0) {
							// This deletes the character before the cursor. For example, "123"
							// with the cursor at 2 becomes "13". A cursor at 0 deletes nothing.
							editable.delete(start - 1, start);
						}
					}
				} else {
					for (int i = 0; i < ids.length; i++) {
						if (id == ids[i]) {
							// Typed characters are appended at the end of the text, whatever the
							// cursor position.
							editable.append(chs[i]);
						}
					}
				}
			} else if (mTextView instanceof TextView) {
				CharSequence cs = mTextView.getText();
				// For a plain TextView the end of the text serves as the cursor, so deletion
				// always removes the last character.
				int start = cs.length();
				if (id == R.id.number_del) {
					if (chs != null && cs.length() > 0) {
						if (start > 0) {
							mTextView.setText(cs.subSequence(0, start - 1));
						}
					} else {
						// current field is empty: continue deleting in the previous field
						if (mLastTextView != null) {
							// This switches the target for good, so later keys also edit the
							// previous field until setTextView is called.
							mTextView = mLastTextView;
							cs = mTextView.getText();
							start = cs.length();
							if (cs.length() > 0) {
								mTextView.setText(cs.subSequence(0, start - 1));
							}
						}
					}
				} else {
					for (int i = 0; i < ids.length; i++) {
						if (id == ids[i]) {
							// For example, "12" and key 3 give "123".
							mTextView.setText("" + cs + chs[i]);
						}
					}
				}
			}
		}
	}
}
