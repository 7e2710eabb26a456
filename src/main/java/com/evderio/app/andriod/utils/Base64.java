package com.evderio.app.andriod.utils;

/**
 * Base64 (standard alphabet, padded, no line breaks) for RSA's keys and cipher texts.
 */
public final class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
	}

	private Base64() {
	}
}
