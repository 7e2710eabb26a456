/*
 * Confirmation page for a QR login, opened by the socket client with the server's message as the
 * message extra. It uses the client that ScanLogin keeps in a static field: Confirm sends Y over
 * it, while Cancel, the expired page's return button and Back close it and wait for the close to
 * finish. An EXPIRE message swaps the confirm panel for the expired panel.
 */
package com.evderio.app.andriod.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;

/**
 * 二维码登录页面
 * @ClassName: ScanQRcodeLoginPageActivity
 */
public class ScanQRcodeLoginPageActivity extends BaseActivity implements View.OnClickListener{

	
	private static final String TAG = ScanQRcodeLoginPageActivity.class.getSimpleName();
	private static final String CONFIRM_Y = "Y";
	private static final String CONFIRM_N = "N";
	private Button mConfirmBtn;
	private Button mCancelBtn;
	/**
	 * Read once when the activity object is created, so it holds whichever client ScanLogin built
	 * last.
	 */
	public ScanQRCodeLoginSocketClient mSocketClient = ScanLogin.socketClient;

	/* (non-Javadoc)
	 * @see com.evderio.app.andriod.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_capture_result);
		
		Log.i(TAG, "onCreate");
		
		mConfirmBtn = (Button) findViewById(R.id.qrcode_login_confirm_btn);
		mConfirmBtn.setOnClickListener(this);
		mCancelBtn = (Button) findViewById(R.id.qrcode_login_cancel_btn);
		mCancelBtn.setOnClickListener(this);
		findViewById(R.id.qrcode_expire_return_btn).setOnClickListener(this);
		
		Intent intent = getIntent();
		String message = null;
		if(intent!=null){
			message = intent.getStringExtra("message");
		}
		
		// A missing message or any other text keeps the confirm panel shown.
		if(message!=null && message.equals(ScanQRCodeLoginSocketClient.FLAG_EXPIRE)){
			findViewById(R.id.qrcode_login_confirm).setVisibility(View.GONE);
			findViewById(R.id.qrcode_login_expire).setVisibility(View.VISIBLE);
		}
	}

	/* (non-Javadoc)
	 * @see com.evderio.app.andriod.BaseActivity#resumeData()
	 */
	@Override
	public void resumeData() {
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qrcode_login_confirm_btn:
			mSocketClient.send(CONFIRM_Y);
			break;
			
		case R.id.qrcode_login_cancel_btn:
		case R.id.qrcode_expire_return_btn:
			try {
				// closeBlocking waits on the UI thread for the close handshake; if it is
				// interrupted, the trace is printed and the page still finishes.
				mSocketClient.closeBlocking();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
			
		default:
			break;
		}
		
		// Every click ends the page, including Confirm, which leaves the socket open.
		finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			try {
				mSocketClient.closeBlocking();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
