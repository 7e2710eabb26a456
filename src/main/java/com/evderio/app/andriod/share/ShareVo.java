/*
 * Bean for one share: SharePopupWindow.initShareParams copies its text, title and url into
 * ShareSDK's web-page parameters unchecked.
 */
package com.evderio.app.andriod.share;

/**
 * What a share carries: text, title and the link.
 */
public class ShareVo {
	private String text;
	private String title;
	private String url;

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
}
