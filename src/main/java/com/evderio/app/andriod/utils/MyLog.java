/*
 * Writes tagged, timestamped log entries to a daily file, to standard output and to the Android
 * log. trace formats each entry and passes it to traceToFile. getLogFile picks and creates the
 * file, caching its directory in a static field after the first call.
 */
package com.evderio.app.andriod.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyLog {

	public static final boolean DEBUG = true;
	public static final String RECORD_PREFIX = "com.evderio";
	private static String LOG_FILE;
	private static String LOG_FILE_PATH;

	/***
	 * 功能：记录日志
	 * @param key
	 * @param value 日志内容
	 * @param level 日志级别1,2,3
	 * @param toFile
	 */
	public static void trace(String key,String value,int level,File toFile){
		// Levels outside 1 to 3 throw; levels 1, 2 and 3 map to INFO, WARN and ERROR.
		if (level <= 0 || level > 3) {
			throw new RuntimeException("level=(1,2,3)");
		}else{
			Thread thread = Thread.currentThread();
			String[] str = "INFO|WARN|ERROR".split("\\|");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.SIMPLIFIED_CHINESE);//设置日期格式
			StackTraceElement[] elements = thread.getStackTrace();
			// One entry is written for every stack frame from index 1 on whose class starts with
			// RECORD_PREFIX, which can include trace's own frame, so a call passing through
			// several app classes logs several entries.
			for (int i = 1; i < elements.length; i++) {
				StackTraceElement ste = elements[i];
				if (ste == null) {
					break;
				}else if (ste.getClassName().startsWith(RECORD_PREFIX)) {
					// The format is level, time, class.method[line]: key value, followed by a
					// blank line.
					String content = str[level-1]+" " + df.format(new Date())+" "+ste.getClassName()+"."+ste.getMethodName()+"["+ste.getLineNumber()+"]: "+key+" "+value+"\n\n";
					traceToFile(content, toFile);//文件输出
					System.out.println(content);//标准输出
					// The level word serves only as the tag; the Android priority is always info.
					Log.i(str[level-1], content);// android控制台输出
				}
			}
		}
	}
	
	/**
	 * Opens the file in append mode for each entry; a null file skips writing, and errors are
	 * printed rather than thrown.
	 */
	private static void traceToFile(String content,File file){
		if (file != null) {
			BufferedWriter out = null;
			try {	//创建文件输出流	
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));            
				out.write(content);//写入日志
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/***
	 * android存储目录
	 * @param context
	 * @return
	 */
	public static String getStorageDirectory(Context context){
		String path = "";
		// External storage is used when mounted, otherwise the app's files directory; either way a
		// logs subfolder is created if absent.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "logs";
		}else{
			path = context.getFilesDir().getAbsolutePath() + File.separator + "logs";
		}
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
	

	/***
	 * 生成日志文件
	 * @param context
	 * @return
	 */
	public static File getLogFile(Context context){
		// There is one file per day, named "mylog." followed by the yyyyMMdd date.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd",Locale.SIMPLIFIED_CHINESE);
		LOG_FILE = "mylog." + df.format(new Date());
		File file = null;
		// After the first call the cached directory is reused without checking it again, and
		// context is no longer read.
		if(LOG_FILE_PATH != null){
			file = new File(LOG_FILE_PATH + File.separator + LOG_FILE);
			if(!file.exists()){
				try {
					// A failed create is only printed, and the File is still returned.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			String path = context.getFilesDir().getAbsolutePath() + File.separator + "logs";
			File filepath = new File(path);
			if(!filepath.exists()){
				filepath.mkdirs();
			}
			LOG_FILE_PATH = filepath.getAbsolutePath();
			file = new File(filepath.getAbsolutePath() + File.separator + LOG_FILE);
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.i("info", "trace file to " + file.getAbsolutePath());
		}
		return file;
	}
	
}
