/*
 * Shows a loading layout, then 300 ms later reads the launching intent: an image URI is resolved
 * to a file path through the media provider and decoded as a QR code, and a DisplayContents extra
 * is used as already-decoded text. Both kinds of text go to doResponse, which routes them.
 * QR-login links go to ScanLogin, http, https and ftp links to the in-app web view with any params
 * extra appended, evderio links to an implicit intent built from the link, and everything else to
 * ScanQRcodeResultActivity. A failed decode and the Back key both return to CaptureActivity with
 * the original from extra.
 */
package com.evderio.app.andriod.qrcode;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.zxing.Result;
import com.evderio.app.andriod.BaseActivity;
import com.evderio.app.andriod.MyWebViewPageActivityV2;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.constant.Global;
import com.evderio.app.andriod.utils.QRCodeUtils;

/**
 * 处理从本地相册选取的图片
 * @ClassName: CapturedHandlePageActivity
 */
public class CapturedHandlePageActivity extends BaseActivity {
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evderio.app.andriod.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_loading_dialog3);
		
		// The runnable runs on the UI thread after onCreate returns, so the loading layout is
		// shown before decoding starts.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				Intent intent = getIntent();
				Bundle datas = intent.getExtras();
				Uri uri = intent.getData();
				// The image and the extra are checked independently, not as alternatives.
				if(uri != null){
					doDecodeQRcode(uri);
				}
				if(datas!=null){
					doResponse(datas.getCharSequence("DisplayContents"));
				}
				
			}}, 300);
	}
	
	private void doResponse(CharSequence sequence){
		if (sequence != null) {
			String res = sequence.toString();
			// only a code on the app's own QR-login host gets the user's name and id
			if (res != null && res.contains("/qr/s/l?") && Uri.parse(Global.QR_LOGIN_ROOT).getHost().equalsIgnoreCase(Uri.parse(res).getHost())) {
				// This activity is not finished here; the socket client receives it and finishes
				// it when the first server message arrives.
				ScanLogin scanLogin = new ScanLogin(this);
				scanLogin.scanLogin(res, mUser);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					Uri uri = Uri.parse(res);
					String scheme = uri.getScheme();
					// Text with no scheme, such as hello, gives a null scheme; the call then
					// throws and the catch shows the text as plain text.
					if(scheme.equals("http") || scheme.equals("https") || scheme.equals("ftp")){
						intent.setClassName(this, MyWebViewPageActivityV2.class.getName());
						String ps = getIntent().getStringExtra("params");
						if(ps != null){
							if(res.contains("?")){
								ps = "&"+ps;
								res = res + ps;
							}else {
								ps = "?"+ps;
								res = res + ps;
							}
						}
						intent.putExtra("from", CaptureActivity.class.getName());
						intent.putExtra("url", res);
					} else {
						if(scheme.equalsIgnoreCase("evderio")){
							String path = uri.getPath();
							intent.setAction(path == null || path.length() <= 1 ? uri.getHost() : path.substring(1));
							intent.putExtra("userid", uri.getQueryParameter("userid")); //evderio://comment?userid= or evderio://app/comment?userid=
						}else{
							intent.setClassName(this, ScanQRcodeResultActivity.class.getName());
							intent.putExtra("res", res);
						}
					}
				} catch (Exception e) {
					intent.setClassName(this, ScanQRcodeResultActivity.class.getName());
					intent.putExtra("res", res);
					
				}
				startActivity(intent);
				finish();
			}
		}
	}
	
	/**
	 * 解码二维码
	 * 
	 * @param uri
	 *            --: 二维码图片的原路径
	 */
	private void doDecodeQRcode(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null,null);
		String imagePath = null;
		if (cursor != null) {
			// imagePath stays null when there is no cursor, no row or no DATA column, and it is
			// still passed to the decoder.
			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				System.out.println(column_index);
				imagePath = column_index < 0 ? null : cursor.getString(column_index);
			}
			cursor.close();
		}
		Result result = QRCodeUtils.parseQRcodeBitmap(imagePath);
		if (result != null) {
			String res = result.toString();
			doResponse(res);
		}else{
			Toast.makeText(this, getString(R.string.not_exist_qrcode), Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(this, CaptureActivity.class.getName());
			intent.putExtra("from", getIntent().getStringExtra("from"));
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(this, CaptureActivity.class.getName());
			intent.putExtra("from", getIntent().getStringExtra("from"));
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void resumeData() {
	}

}
