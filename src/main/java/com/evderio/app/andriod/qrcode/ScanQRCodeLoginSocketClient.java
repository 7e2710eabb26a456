/*
 * WebSocket client for the QR-login handshake, built by ScanLogin with the scanned link and the
 * user. setContext must be called before any callback, because onMessage starts an activity and
 * finishes the one it was given. When the connection opens, the user's name and id are posted to
 * the scanned link on a separate thread, with retries when no reply comes back. Each server
 * message opens ScanQRcodeLoginPageActivity, which then sends the confirmation or closes the
 * connection through this same client via ScanLogin's static field.
 */
package com.evderio.app.andriod.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evderio.app.andriod.utils.HttpUtils;
import com.evderio.app.andriod.vo.User;

import java.net.URI;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class ScanQRCodeLoginSocketClient extends WebSocketClient{

	public static final String FLAG_CONFIRM = "CONFIRM";
	public static final String FLAG_EXPIRE = "EXPIRE";
	
	private static final String TAG = ScanQRCodeLoginSocketClient.class.getSimpleName();
	private Activity mActivity;
	private User mUser;
	private String mUrl;
	/**
	 * Counts failed posts for this client and is never reset, so the first post plus two retries
	 * makes at most three attempts.
	 */
	private int retries;
	
	public ScanQRCodeLoginSocketClient(URI serverUri) {
		super(serverUri);
	}
	
	private int status ;
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ScanQRCodeLoginSocketClient(URI serverUri, Draft draft, String url, User user){
		super(serverUri, draft);
		mUser = user;
		mUrl = url;
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Log.i(TAG, "code:"+code+",reason:"+reason+",remote: "+remote);
	}

	@Override
	public void onError(Exception ex) {
		Log.i(TAG, "error:"+ex);
	}

	@Override
	public void onMessage(String message) {
		Log.i(TAG, "message:"+message);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(mActivity, ScanQRcodeLoginPageActivity.class.getName());
		intent.putExtra("message", message);
		mActivity.startActivity(intent);
		mActivity.finish();
		
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		final String message = handshake.getHttpStatusMessage();
		Log.i(TAG, "onOpen : message:"+message);
		
		// uploadData waits for an HTTP reply and may repeat the post, so it runs on its own thread
		// rather than the socket's callback thread.
		new Thread(new Runnable(){

			@Override
			public void run() {
				uploadData(mUrl, mUser);
				
			}}).start();
		
	}
	
	public void setContext(Activity act) {
		this.mActivity = act;
	}

	static class socketHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}
		
	static class socketX509TrustManager implements X509TrustManager {
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}
	}
	
	private void uploadData(String url, User user){
		// The scanned link always holds a query, so fields are appended with &: a link ending
		// uuid=abc, with user Ann B and id 7, gives
		// ...?uuid=abc&username=Ann%20B&password=nopwd&userid=7.
		String str = HttpUtils.post(mActivity, url+"&username="+Uri.encode(user.getUname())+"&password=nopwd&userid="+user.getId());
		if(str == null){
			// retry up to two more times
			if(retries++<2){
				uploadData(url, user);
			}
			
		} else if(str.equals(ScanLogin.RESPONSE_FLAG.FAILURE.name())){
			Log.i("ScanLogin", "failure");
		}
	}
	
}
