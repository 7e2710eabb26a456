package com.evderio.app.andriod.sms;

public class ObtainPhoneInfo {

	/** What Common.findMobileNumber gives when a text holds no mobile number. */
	public static final String UNKNOW_MOBILE = "unknown";
}
