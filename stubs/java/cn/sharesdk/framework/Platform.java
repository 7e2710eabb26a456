/*
 * Plain stand-in for the share SDK (no sharing service is rebuilt): a platform shares only when
 * its client app is installed, and reports the outcome to its listener.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;

	public static class ShareParams {
		private String text;
		private String title;
		private String url;
		private int shareType;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	private final Context context;
	private final String name;
	private final String clientPackage;
	private PlatformActionListener listener;
	private ShareParams lastShare;

	Platform(Context context, String name, String clientPackage) {
		this.context = context;
		this.name = name;
		this.clientPackage = clientPackage;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** The parameters of the last share asked of this platform. */
	public ShareParams getLastShare() {
		return lastShare;
	}

	private boolean isClientValid() {
		try {
			context.getPackageManager().getPackageInfo(clientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Records the params and reports at once on the calling thread, sending nothing; ShareSDK
	 * sends the share through the platform and calls the listener asynchronously.
	 */
	public void share(ShareParams params) {
		lastShare = params;
		if (listener == null) {
			return;
		}
		if (isClientValid()) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("url", params.getUrl());
			listener.onComplete(this, ACTION_SHARE, res);
		} else {
			listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " client is not installed"));
		}
	}
}
