package com.evderio.app.andriod.utils;

public class IdCardUtils {

	private String mIdCard;

	public IdCardUtils(String idCard) {
		mIdCard = idCard;
	}

	public boolean validate() {
		return false;
	}
}
