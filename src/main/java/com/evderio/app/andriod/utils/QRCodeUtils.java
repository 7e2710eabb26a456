/*
 * Decodes a QR code from an image file. The file is first read for its size only, then decoded
 * sampled down so its longest side is about MAX_SIDE. Its pixels then go to ZXing's QRCodeReader
 * with UTF-8 text and the slower, more thorough search. Every failure comes back as null.
 */
package com.evderio.app.andriod.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码工具
 */
public class QRCodeUtils {

	/** Longest side a picture is decoded at; larger ones are sampled down. */
	private static final int MAX_SIDE = 1024;

	/**
	 * Decodes the QR code in the picture at the path, or returns null when there is none.
	 */
	public static Result parseQRcodeBitmap(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Example: a 4000 x 3000 picture gives 4000 / 1024 = 3, which BitmapFactory rounds down to
		// a power of two, so it decodes at 2000 x 1500. Sides up to 2047 px stay unsampled, and an
		// unreadable file's -1 size gives 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A missing file, or one that is not an image, decodes to null here.
		if (bitmap == null) {
			return null;
		}
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), hints);
		} catch (Exception e) {
			return null;
		}
	}
}
