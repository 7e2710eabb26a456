package com.evderio.app.andriod.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享: shares a page through ShareSDK's platform for the type (0 chat, 1 QQ, 3 moments). A
 * context that is a PlatformActionListener hears how the share went.
 */
public class SharePopupWindow {

	private static final String[] PLATFORMS = { "Wechat", "QQ", null, "WechatMoments" };

	private Context mContext;
	private Platform.ShareParams mParams;

	public SharePopupWindow(Context context) {
		mContext = context;
	}

	public void initShareParams(ShareVo vo) {
		mParams = new Platform.ShareParams();
		mParams.setShareType(Platform.SHARE_WEBPAGE);
		mParams.setText(vo.getText());
		mParams.setTitle(vo.getTitle());
		mParams.setUrl(vo.getUrl());
	}

	public void share(int type) {
		Platform platform = ShareSDK.getPlatform(PLATFORMS[type]);
		if (mContext instanceof PlatformActionListener) {
			platform.setPlatformActionListener((PlatformActionListener) mContext);
		}
		platform.share(mParams);
	}
}
