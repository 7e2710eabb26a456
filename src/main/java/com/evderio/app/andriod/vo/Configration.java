/*
 * Holds settings in memory: language, font scale, startupTimes and a push flag, with defaults 0,
 * 1.0, 0 and PUSH_ENABLE.
 */
package com.evderio.app.andriod.vo;

public class Configration {
	
	public static final int PUSH_ENABLE = 1;
	public static final int PUSH_DISABLE = 0;
	
	private int language = 0;
	private float fontScale = 1f;
	private long startupTimes;
	/**
	 * setPush accepts any int; only PUSH_ENABLE and PUSH_DISABLE are named here.
	 */
	private int push = PUSH_ENABLE; //1: enable
	
	public int getLanguage() {
		return language;
	}
	public void setLanguage(int language) {
		this.language = language;
	}
	
	public float getFontScale() {
		return fontScale;
	}
	public void setFontScale(float fontScale) {
		this.fontScale = fontScale;
	}

	public long getStartupTimes() {
		return startupTimes;
	}

	public void setStartupTimes(long startupTimes) {
		this.startupTimes = startupTimes;
	}
	public int getPush() {
		return push;
	}
	public void setPush(int push) {
		this.push = push;
	}
}
