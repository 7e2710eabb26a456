package com.evderio.app.andriod.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号码校验: 18 characters, 17 digits and a check character (0-9 or X) that matches the
 * weighted sum of the digits, with a birth date (characters 7 to 14) that exists.
 */
public class IdCardUtils {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CHARS = "10X98765432";

	private String mIdCard;

	public IdCardUtils(String idCard) {
		mIdCard = idCard;
	}

	public boolean validate() {
		if (mIdCard == null || !mIdCard.matches("\\d{17}[0-9X]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
		format.setLenient(false);
		try {
			Date birth = format.parse(mIdCard.substring(6, 14));
			if (birth.after(new Date()) || birth.before(format.parse("19000101"))) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < WEIGHTS.length; i++) {
			sum += (mIdCard.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CHARS.charAt(sum % 11) == mIdCard.charAt(17);
	}
}
