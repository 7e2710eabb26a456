package com.evderio.app.andriod.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.utils.Common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义进度条 可通过延时关闭
 * 
 * 
 */

public class MyToast2 {

	public static final String TAG = MyToast2.class.getSimpleName();
	/**
	 * Durations are in milliseconds.
	 */
	public static final int LENGTH_LONG = 3500;
	public static final int LENGTH_SHORT = 2000;
	public static final int LENGTH_TOO_LONG = 5000;
	public static final int LENGTH_TOO_SHORT = 1000;

	private int mDuration = 0;
	private volatile boolean mIsShow;
	private WindowManager mWdm;
	private View mToastView;
	private WindowManager.LayoutParams mParams;
	private Timer mTimer;
	private TimerTask mTask;

	/**
	 * @param context
	 * @param iconResId 图标资源，0 为无图标，-1 为进度条
	 * @param text
	 * @param duration 显示时长
	 */
	private MyToast2(Context context, int iconResId, String text, int duration) {
		// mDuration is the delay in ms before show() removes the view. The -1 used by
		// makeLoadingText(Context, String) only suits showOnly(), because Timer.schedule rejects
		// negative delays.
		this.mDuration = duration;
		this.mIsShow = false;

		mWdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(Common.getColor(context.getResources(), R.color.color_black));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		// 0 means no icon, -1 means a small spinner, and any other value is used as a drawable
		// resource. Sizes are raw pixels.
		if (iconResId != 0 && iconResId != -1) {
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(iconResId);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(45, 45));
			layout.addView(imageView);
		} else if (iconResId == -1) {
			ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			progressBar.setLayoutParams(new LinearLayout.LayoutParams(45, 45));
			layout.addView(progressBar);
		}

		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(8, 30, 0, 30);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		layout.addView(tv);

		mToastView = layout;
		mTimer = new Timer();
		setParams();
	}

	private void setParams() {
		mParams = new WindowManager.LayoutParams();
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		DisplayMetrics outMetrics = new DisplayMetrics();
		mWdm.getDefaultDisplay().getMetrics(outMetrics);
		// Leaves 100px of margin in total. Example: a 1080px wide screen gives 980.
		mParams.width = outMetrics.widthPixels - 100;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.windowAnimations = R.style.mytoast2_anim_view;
		// Not touchable and not focusable, so taps and keys reach the window below.
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.gravity = Gravity.TOP;
		mParams.y = 60;
	}

	public static MyToast2 makeText(Context context,int iconResId, String text, int duration) {
		return new MyToast2(context,iconResId, text, duration);
	}

	public static MyToast2 makeText(Context context, String text, int duration) {
		return new MyToast2(context,0, text, duration);
	}

	public static MyToast2 makeLoadingText(Context context, String text, int duration) {
		return new MyToast2(context,-1, text, duration);
	}

	public static MyToast2 makeLoadingText(Context context, String text) {
		// Pairs with showOnly() and destroy(); there is no valid auto-dismiss delay.
		return new MyToast2(context,-1, text, -1);
	}

	public void destroy() {
		// The view must currently be added; WindowManager throws when removing a view that is not
		// attached. A pending removal is cancelled, so show() can run again.
		if (mTask != null) {
			mTask.cancel();
		}
		mWdm.removeView(mToastView);
		mIsShow = false;
	}

	public void show() {
		// The flag stops the same view from being added twice, which WindowManager rejects.
		if (!mIsShow) {
			mIsShow = true;

			mWdm.addView(mToastView, mParams);

			// Removal runs on the Timer thread after mDuration ms, then clears the flag so show() can
			// run again.
			mTimer.schedule(mTask = new TimerTask() {
				@Override
				public void run() {
					mWdm.removeView(mToastView);
					mIsShow = false;
				}
			}, mDuration);
		}
	}

	public void showOnly() {
		if (!mIsShow) {
			mIsShow = true;
			// No removal is scheduled; the caller must call destroy().
			mWdm.addView(mToastView, mParams);
		}
	}
}
