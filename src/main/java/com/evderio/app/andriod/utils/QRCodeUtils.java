package com.evderio.app.andriod.utils;

import com.google.zxing.Result;

public class QRCodeUtils {

	public static Result parseQRcodeBitmap(String path) {
		return null;
	}
}
