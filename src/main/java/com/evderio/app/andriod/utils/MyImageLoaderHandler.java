/*
 * A plain Handler subclass that callers override anonymously, plus the callback interface for
 * delivered bitmaps.
 */
package com.evderio.app.andriod.utils;

import android.graphics.Bitmap;
import android.os.Handler;

public class MyImageLoaderHandler extends Handler {
	
	public interface OnImageLoaderListener{
		public void onImageDownloader(Bitmap bitmap,String url);
	}
	
}
