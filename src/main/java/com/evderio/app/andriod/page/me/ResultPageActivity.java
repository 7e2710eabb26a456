/*
 * Fills a result screen by copying five string extras of the starting intent into five text views.
 */
package com.evderio.app.andriod.page.me;

import android.os.Bundle;
import android.widget.TextView;

import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;

/**
 * 结果页面: shows "title" and the lines "result1" to "result4".
 */
public class ResultPageActivity extends BaseActivity {

	/**
	 * TEXTS and EXTRAS pair by index and must keep the same length: result_text_1 shows "title"
	 * and result_text_5 shows "result4". An absent extra gives null.
	 */
	private static final int[] TEXTS = { R.id.result_text_1, R.id.result_text_2, R.id.result_text_3, R.id.result_text_4,
			R.id.result_text_5 };
	private static final String[] EXTRAS = { "title", "result1", "result2", "result3", "result4" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_1);
		for (int i = 0; i < TEXTS.length; i++) {
			((TextView) findViewById(TEXTS[i])).setText(getIntent().getStringExtra(EXTRAS[i]));
		}
	}

	@Override
	public void resumeData() {
	}
}
