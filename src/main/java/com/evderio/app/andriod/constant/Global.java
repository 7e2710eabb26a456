package com.evderio.app.andriod.constant;

import java.util.Locale;

/**
 * 全局常量
 */
public final class Global {

	/** SharedPreferences 文件名 */
	public enum share_prefs {
		DEFAULT, PHONE_INFO, YJ_ACCOUNT
	}

	/** Indexed by Configration.language, in the order of R.array.setting_language_ids. */
	public static final Locale[] LOCALES = { Locale.getDefault(), Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
			new Locale("zh", "HK"), Locale.ENGLISH };

	/** The web root that Common.getUrl builds on (setting evderio.web). */
	public static final String WEB_ROOT = System.getProperty("evderio.web", "https://vip.example");

	/** The QR-login socket root (setting evderio.qrlogin). */
	public static final String QR_LOGIN_ROOT = System.getProperty("evderio.qrlogin", "wss://vip.qrlogin.example");

	/** The service number that answers an SMS with the sender's own number. */
	public static final String SMS_SERVICE_NUMBER = "10690000";

	private Global() {
	}
}
