/*
 * Loads bitmaps for URLs by checking an in-memory LruCache, then a local file through MyFileUtils,
 * then the network on a fixed pool of three threads, and hands the result to an
 * OnImageLoaderListener. A single shared instance is reached through getInstance, which also
 * overwrites the static context and replace flag used by every later call. Cache keys and file
 * names are the URL with all non-word characters stripped, so push, get and loadImage all meet on
 * the same key.
 */
package com.evderio.app.andriod.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;

import com.evderio.app.andriod.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyImageLoader {
	public final static String TAG = "MyImageLoader";
	private static boolean appreplace = false;// 是否替换已存储的bitmap
	private static ExecutorService threadPools = null;// 线程池
	private static final int max_thread_pool = 3;// 使用最大为3个的线程池
	/**
	 * The budget is one eighth of the VM's maximum heap in bytes, and sizeOf charges each bitmap
	 * its pixel bytes, so a 100x100 bitmap with 400 row bytes counts as 40,000.
	 */
	private static LruCache<String,Bitmap> memoryCache = new LruCache<String, Bitmap>((int)(Runtime.getRuntime().maxMemory()/8)){
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};// 缓存类
	private static Context mContext = null;
	
	private static class Lazy{
		private static final MyImageLoader INSTANCE = new MyImageLoader();
	}
	
	private MyImageLoader() {
	}
	
	private MyImageLoader(Context context,boolean replace) {
	}
	
	/**
	 * Each call changes behaviour for every holder of the instance, since appreplace and mContext
	 * are static.
	 */
	public static MyImageLoader getInstance(Context context,boolean replace){
		appreplace = replace;
		mContext = context;
		return Lazy.INSTANCE;
	}
	
	/**
	 * The pool is created lazily, and after cancelTask nulls it the next call builds a fresh one.
	 */
	public ExecutorService getThreadPool(){
		if (threadPools == null) {
			synchronized (this) {
				if (threadPools == null) {
					threadPools = Executors.newFixedThreadPool(max_thread_pool);
				}
			}
		}
		return threadPools;
	}
	
	/***
	 * 存入缓存
	 * @param key
	 * @param value
	 */
	public void push(String key,Bitmap value){
		key = key.replaceAll("[^\\w]", "");
		Bitmap bitmap = memoryCache.get(key);
		// An existing entry for the key is replaced only by a loader with the replace flag.
		if ((bitmap == null || appreplace) && value != null) {
			memoryCache.put(key, value);
		}else{
			// This branch runs when a bitmap already exists and replacing is off, or when value is
			// null; the entry stays as it was and a WARN line is logged.
			MyLog.trace(key, value+"", 2, MyLog.getLogFile(mContext));
		}
	}
	
	/***
	 * 从缓存取图片
	 * @param key
	 * @return
	 */
	public Bitmap get(String key){
		key = key.replaceAll("[^\\w]", "");
		Bitmap bitmap = memoryCache.get(key);
		return bitmap;
	}
	
	/***
	 * loader图片(三级加载策略)
	 * @param url
	 * @param imageLoaderListener
	 */
	public void loadImage(final String url,final MyImageLoaderHandler.OnImageLoaderListener imageLoaderListener){
		final String file_name = url.replaceAll("[^\\w]", "");
		Log.i(TAG, "file_name:" + file_name);
		Bitmap bitmap = this.get(url);
		// With appreplace set, both the memory and file copies are skipped and the image is
		// downloaded again.
		if(bitmap != null && !appreplace){
			Log.i(TAG, "get bitmap from cache:" + file_name);
			imageLoaderListener.onImageDownloader(bitmap,url);// 从缓存取
			return;
		}else{
			bitmap = MyFileUtils.getBitmap(mContext,file_name);
			if (bitmap != null && !appreplace) {// 从本地文件中取
				Log.i(TAG, "get bitmap from file:" + file_name);
				this.push(file_name, bitmap);
				imageLoaderListener.onImageDownloader(bitmap,url);
			}else{// 从Internet中取
				if (NetworkUtils.networkState(mContext) <= 0) {
					// When offline, the listener gets a null bitmap synchronously on the calling
					// thread.
					imageLoaderListener.onImageDownloader(null,url);
				}else{
					final MyImageLoaderHandler handler = new MyImageLoaderHandler(){
						@Override
						public void handleMessage(Message msg) {
							// Only success is forwarded; a failed download (what 0) produces no
							// callback.
							if(imageLoaderListener != null && msg.what == 1){
								imageLoaderListener.onImageDownloader((Bitmap)msg.obj,url);
							}
						}
					};
					getThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, "get fileInputStream from internet:" + file_name);
							InputStream is = MyFileUtils.getFileFromWeb(url);
							Message msg = handler.obtainMessage();
							if (is != null) {
								Bitmap bitmap = BitmapFactory.decodeStream(is);// 内存中存一份
								try { is.close(); } catch (IOException e) {}
								MyFileUtils.saveBitmap(mContext,file_name,bitmap);// 存文件
								// The decoded bitmap is written to the file and read back, and the
								// re-read copy is the one that gets cached and delivered.
								bitmap = MyFileUtils.getBitmap(mContext,file_name);// 再取一份
								MyImageLoader.this.push(file_name, bitmap);
								msg.obj = bitmap;
								msg.what = 1;
							}else{
								msg.obj = mContext.getString(R.string.network_unable_to_connect_to_server);
								msg.what = 0;
							}
							handler.sendMessage(msg);
						}
					});
				}
			}
		}
	}
	
	/**
	 * 接口处理线程关闭
	 */
	public synchronized void cancelTask(){
		if(threadPools != null){
			MyLog.trace("threadPool", "shutdown", 1, MyLog.getLogFile(mContext));
			// shutdownNow interrupts running downloads and discards queued ones, whose listeners
			// are then never called.
			threadPools.shutdownNow();
			threadPools = null;
		}
	}
	
}
