/*
 * Bare Handler subclass holding the callback through which MyFileLoader hands over a downloaded
 * stream and its URL.
 */
package com.evderio.app.andriod.utils;

import android.os.Handler;

import java.io.FileInputStream;

public class MyFileLoaderHandler extends Handler {
	public interface OnFileLoaderListener {  
        public void onFileDownloader(FileInputStream fis, String url);  
    }
	
}
