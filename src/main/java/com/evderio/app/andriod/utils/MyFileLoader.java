/*
 * Loads a file named after a URL, taking it from app cache storage when present and otherwise
 * downloading it on a small thread pool and delivering the stream to a listener. The singleton
 * holds its context, replace flag, stream cache and pool in static fields, so each getInstance
 * call resets the context and flag for every user. With replace set, any local copy is ignored and
 * the file is fetched again.
 */
package com.evderio.app.andriod.utils;

import android.content.Context;
import android.os.Message;
import android.util.LruCache;
import android.widget.Toast;

import com.evderio.app.andriod.R;
import com.evderio.app.andriod.utils.MyFileLoaderHandler.OnFileLoaderListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyFileLoader {
	/**
	 * Up to three downloads run at once; later ones wait in the pool's queue.
	 */
	private static final int max_thread_pool = 3;	
	private static ExecutorService threadPools;
	private static boolean breplace;
	private static Context mContext;
	/**
	 * LruCache counts each entry as one unless sizeOf is overridden, so this bound is a number of
	 * entries, not bytes.
	 */
	private static LruCache<String, FileInputStream> memoryCache = new LruCache<String, FileInputStream>((int) Runtime.getRuntime().maxMemory()/8);
	
    private static class Lazy {  
        private static final MyFileLoader INSTANCE = new MyFileLoader();  
    }  
	
    private MyFileLoader() {
    }
    private MyFileLoader(Context context, boolean replace) {
    }
    
    /** 
     * get singleton object 
     * @return 
     */  
    public static MyFileLoader getInstance(Context context, boolean replace) {
    	mContext = context;
    	breplace = replace;
        return Lazy.INSTANCE;
    } 
	
    //获取线程池
    public synchronized ExecutorService getThreadPool() {
        if(threadPools==null) {
            synchronized(this) {
                if(threadPools==null) {
                    threadPools = Executors.newFixedThreadPool(max_thread_pool);
                }
            }
        }
        return threadPools;
    }
    
	//save file stream to memoryCache
	public void push(String key, FileInputStream value) {
		// Example: "a.b/c.png" becomes "abcpng". An existing entry is kept, and a null stream or a
		// second stream for the same key is only logged.
		key = key.replaceAll("[^\\w]","");
		FileInputStream fis = memoryCache.get(key);
		if (fis == null && value != null) {
			memoryCache.put(key, value);
		}
		else MyLog.trace(key, value+"", 2, MyLog.getLogFile(mContext));
	}
	public FileInputStream get(String key) {
		key = key.replaceAll("[^\\w]","");
		FileInputStream fis = memoryCache.get(key);
		return fis;
	}
	public FileInputStream loadFile(final String url, final OnFileLoaderListener fileLoaderListener) {
		FileInputStream fis = null;
	  	final String file_name = url.replaceAll("[^\\w]","");
	  //判断缓存中是否存在指定文件
		fis = get(file_name);
		MyLog.trace("memoryCache.hashCode", memoryCache.hashCode()+"", 1, MyLog.getLogFile(mContext));
		if (fis != null && !breplace) {
	  		MyLog.trace(file_name, "get fileInputStream from cache", 1, MyLog.getLogFile(mContext));
	  		// a cached stream is read once by its first caller, so each load opens the file anew
	  		fis = MyFileUtils.getInputStream(mContext, file_name);
	  	}
	  	else {
	  	//根据文件名称获取该文件
	  		fis = MyFileUtils.getInputStream(mContext, file_name);
	  		if(fis != null && !breplace) {	//如果存在直接加载
	  			MyLog.trace(file_name, "get fileInputStream from file", 1, MyLog.getLogFile(mContext));
	  			push(file_name, fis);
	 	  	}
	 	  	else {
	 	  		// A stream opened on the old copy is closed before downloading. With no network
	 	  		// nothing is fetched, no callback runs and null is returned.
	 	  		if (fis != null) {
	 	  			// replaced: the local file's stream is not used
	 	  			try { fis.close(); } catch (IOException e) {}
	 	  		}
	 	  	//如果不存存在需要判断网络状况
	 	  		if(NetworkUtils.networkState(mContext) > 0){
	 	  		//有网络就连接网络下载后加载
	 	  			MyFileLoaderHandler handler = new MyFileLoaderHandler() {
	 	  				// The handler is built with no Looper argument, so it binds to the thread
	 	  				// that called loadFile, which therefore needs a Looper; both the listener
	 	  				// and the error toast run on that thread.
	 	  				public void handleMessage(Message msg) {
	  	  				if(msg.what == 1) {
	  	  					fileLoaderListener.onFileDownloader((FileInputStream)msg.obj, url);
	  	  				}
	  	  				else {
	  	  					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
	  	  				}
	  				    }
	  					
	  	  			};
	  	  			Runnable runnable = new Runnable() {
	  	  				@Override
	  	  				public void run() {
	  					    MyLog.trace(file_name, "get fileInputStream from internet", 1, MyLog.getLogFile(mContext));
	  					    
	  					    Message msg = handler.obtainMessage();
	  					    
	  	  					// On a pool thread the download is saved, reopened from storage,
	  	  					// cached and sent with what 1, so a failed save still delivers a null
	  	  					// stream. A null download sends the error text with what 0.
	  	  					InputStream is = MyFileUtils.getFileFromWeb(url);
	  						if(is != null){
	  	  						MyFileUtils.saveFile(mContext, file_name, is);
	  	  						FileInputStream fisx = MyFileUtils.getInputStream(mContext, file_name);
	  	  						push(file_name, fisx);
	  							msg.obj = fisx;
	  							msg.what = 1;
	  						}
	  						else {
	  							msg.obj = mContext.getString(R.string.network_unable_to_connect_to_server);
	  							msg.what = 0;
	  						}
	  	  					handler.sendMessage(msg);
	  	  				}
	  	  			};
	  	  			getThreadPool().execute(runnable);
	  	  			// The caller gets the stream only through the listener, so this path returns
	  	  			// null.
	  	  			fis = null;
	 	  		}
	 	  	}
	  	}
	  	return fis;
	}
	
	/**  
	*  取消任务使用shutdownNow方法 会尝试中断所有任务，暂停处理等待任务
	*/
	public synchronized void cancelTask() {
	    if (threadPools != null) {
	    	MyLog.trace("threadPool", "shutdown", 1, MyLog.getLogFile(mContext));
	    	// shutdownNow interrupts running downloads and drops queued ones. Clearing the field
	    	// lets the next getThreadPool call build a new pool.
	    	threadPools.shutdownNow();
	    	threadPools = null;
	    }
	}

}
