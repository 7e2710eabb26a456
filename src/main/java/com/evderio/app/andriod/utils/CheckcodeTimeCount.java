/*
 * Counts down on a TextView. It shows the seconds left and blocks clicks on each tick, then
 * restores a clickable resend label when done. setView must be called before the timer starts.
 */
package com.evderio.app.andriod.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 
 * @Description 短信验证码倒计时
 */
public class CheckcodeTimeCount extends CountDownTimer {

	public CheckcodeTimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
				
	private TextView view;
	
	public void setView(TextView view){
		this.view = view;
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59999 ms left shows as 59.
		view.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		view.setClickable(false);
	}

	@Override
	public void onFinish() {
		view.setText("重新获取验证码");
		view.setClickable(true);
	}

}
