/*
 * Plain stand-in for the share SDK (no sharing service is rebuilt): hands out the platforms,
 * which share only where their client app is installed on the device.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ShareSDK {
	private static final Map<String, String> CLIENTS = new HashMap<String, String>();
	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
	private static Context context;

	static {
		CLIENTS.put("Wechat", "com.tencent.mm");
		CLIENTS.put("WechatMoments", "com.tencent.mm");
		CLIENTS.put("QQ", "com.tencent.mobileqq");
	}

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void stopSDK(Context ctx) {
		PLATFORMS.clear();
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = PLATFORMS.get(name);
		if (platform == null && CLIENTS.containsKey(name)) {
			platform = new Platform(context, name, CLIENTS.get(name));
			PLATFORMS.put(name, platform);
		}
		return platform;
	}

	private ShareSDK() {
	}
}
