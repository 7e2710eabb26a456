/*
 * An EditText subclass whose three constructors only forward to EditText, so it adds no behavior
 * beyond being usable under its own class name.
 */
package com.evderio.app.andriod.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LimitChineseEditText extends EditText {
	/**
	 * 构造
	 * @param context
	 */
	public LimitChineseEditText(Context context){
		super(context);
	}

	/**
	 * 构造
	 * @param context
	 * @param attrs
	 */
	public LimitChineseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LimitChineseEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
