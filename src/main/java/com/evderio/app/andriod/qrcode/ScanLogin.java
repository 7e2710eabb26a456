package com.evderio.app.andriod.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.constant.Global;
import com.evderio.app.andriod.utils.Common;
import com.evderio.app.andriod.vo.User;
import com.evderio.app.andriod.widget.MyToast2;

import java.net.URI;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;

/**
 * 扫描登录任务
 * @ClassName: ScanLogin
 */
public class ScanLogin {

	private static Activity mActivity;
	public static ScanQRCodeLoginSocketClient socketClient;
	
	public ScanLogin(Activity activity){
		this.mActivity = activity;
	}
	
	public ScanLogin(){}
	
	enum RESPONSE_FLAG{
		SUCCESS, FAILURE;
	}
	
	/** Sets up TLS for the socket using the system's default certificate checks. */
	@SuppressLint("TrulyRandom")
	private static void configureSsl(WebSocketClient client) throws Exception {
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, null, new SecureRandom());
		client.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sc));
	}
	
	public void scanLogin(String url,final User user){
		String uuid = Common.getParameterByURL(url, "uuid");
		String wsUrl = Global.QR_LOGIN_ROOT + "/qr/m/socket/shakehand?uuid="+uuid;
		try {
			socketClient = new ScanQRCodeLoginSocketClient(new URI(wsUrl), new Draft_17(), url, user);
			if (wsUrl.startsWith("wss:") || wsUrl.startsWith("WSS:")) {
				configureSsl(socketClient);
			}
			// the client needs the activity from its first callback on
			socketClient.setContext(mActivity);
			// connects on the client's own thread, so the UI thread does not wait for the network
			socketClient.connect();
			Log.i("SCANLOGIN", "Connect...");
		} catch (Exception e) {
			if(e!=null && e.getMessage() !=null){
				MyToast2 toast = MyToast2.makeText(mActivity, R.drawable.app_warning, e.getMessage(), MyToast2.LENGTH_SHORT);
				toast.show();
			}
		}
	}
}
