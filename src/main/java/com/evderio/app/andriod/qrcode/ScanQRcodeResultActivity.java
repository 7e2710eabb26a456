/*
 * Shows the scanned text from the res extra, or a parse-error message when the extra is missing.
 * The action bar's return button and the Back key both reopen CaptureActivity and finish this
 * page.
 */
package com.evderio.app.andriod.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.R;

/**
 * 扫描二维码结果页面
 * @ClassName: ScanQRcodeResultActivity
 */
public class ScanQRcodeResultActivity extends BaseActivity{

	
	/* (non-Javadoc)
	 * @see com.evderio.app.andriod.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_qrcode_result);
		Intent intent = getIntent();
		TextView textView = (TextView) findViewById(R.id.scan_result);
		if(intent!=null){
			String res = intent.getStringExtra("res");
			if(res != null){
				textView.setText(res);	
			}else{
				textView.setText(getString(R.string.data_parse_exception));
			}
			
		}
		
		/*handle action bar return button*/
		getActionBar().getCustomView().findViewById(R.id.actionbar_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToCapture();
			}
		});
	}

	/**
	 * A fresh scanner is started without a from extra, unlike the return path in
	 * CapturedHandlePageActivity.
	 */
	private void backToCapture(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(this, CaptureActivity.class.getName());
		startActivity(intent);
		finish();
	}
	
	/* (non-Javadoc)
	 * @see com.evderio.app.andriod.BaseActivity#resumeData()
	 */
	@Override
	public void resumeData() {
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key down reopens the scanner, and super still runs with the same event.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			backToCapture();
		}
		return super.onKeyDown(keyCode, event);
	}
}
