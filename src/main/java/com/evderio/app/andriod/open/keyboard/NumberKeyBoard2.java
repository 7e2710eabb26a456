/*
 * This keypad drives a view already placed in the caller's layout, not a popup window. show and
 * hide play the in and out animations and toggle its visibility. Its key handling matches the
 * popup keypad: digits and a point go into the target field, and delete removes one character. For
 * a plain TextView that is empty, delete moves into the previous field. While frozen, every key
 * press is ignored, including the hide key.
 */
package com.evderio.app.andriod.open.keyboard;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.evderio.app.andriod.R;

public class NumberKeyBoard2 implements View.OnClickListener {
	private static final int ids[] = { R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9, R.id.number_point,
			R.id.number_del, R.id.keyboard_visibility };
	private static final char chs[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.' };
	private TextView mTextView;
	private TextView mLastTextView;
	private Context mContext;
	private View view;
	/**
	 * Set by freeze and cleared by active. When true, onClick does nothing.
	 */
	private boolean isFreeze;

	public NumberKeyBoard2(Context context, View view, TextView textView) {
		this(context, view, true, textView);
	}

	/**
	 * The given view must contain every key id in ids, because each one is looked up and gets a
	 * listener.
	 */
	public NumberKeyBoard2(Context context, View view, boolean enable, TextView textView) {
		mTextView = textView;
		mContext = context;
		this.view = view;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == R.id.number_point) {
				TextView tv = (TextView) view.findViewById(ids[i]);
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
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back hides the view straight away, without the out animation, and leaves
						// the event unconsumed.
						view.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setLastTextView(TextView textView) {
		mLastTextView = textView;
	}

	public void hide() {
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.keyboard_anim_out);
		view.startAnimation(anim);
		// Visibility changes at once. The out animation plays on a view that is already GONE.
		view.setVisibility(View.GONE);
	}

	public void show() {
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.keyboard_anim_in);
		view.startAnimation(anim);
		view.setVisibility(View.VISIBLE);
	}

	public boolean isShowing() {
		// The keypad counts as showing only when VISIBLE. Both INVISIBLE and GONE report false.
		return view.getVisibility() == View.VISIBLE;
	}

	public void clear() {

	}

	public void freeze() {
		isFreeze = true;
	}

	public void active() {
		isFreeze = false;
	}

	@Override
	public void onClick(View v) {
		if (!isFreeze) {
			int id = v.getId();
			if (id == R.id.keyboard_visibility) {
				hide();
			} else {
				if (mTextView instanceof EditText) {
					Editable editable = (Editable) mTextView.getText();
					// Deletion works at the cursor, while typing always appends at the end.
					int start = mTextView.getSelectionStart();
					if (id == R.id.number_del) {
						if (editable != null && editable.length() > 0) {
							if (start > 0) {
								// For example, "45" with the cursor at 1 becomes "5".
								editable.delete(start - 1, start);
							}
						}
					} else {
						for (int i = 0; i < ids.length; i++) {
							if (id == ids[i]) {
								editable.append(chs[i]);
							}
						}
					}
				} else if (mTextView instanceof TextView) {
					CharSequence cs = mTextView.getText();
					// The text length serves as the cursor, so delete trims the last character.
					int start = cs.length();
					if (id == R.id.number_del) {
						if (chs != null && cs.length() > 0) {
							if (start > 0) {
								mTextView.setText(cs.subSequence(0, start - 1));
							}
						} else {
							// current field is empty: continue deleting in the previous field
							if (mLastTextView != null) {
								// This switches the target for good, so later keys edit the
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
								// For example, "7" and the point key give "7.".
								mTextView.setText("" + cs + chs[i]);
							}
						}
					}
				}
			}
		}
	}
}
