/*
 * Reads and writes files and bitmaps under two folders in the app's cache directory: "files" for
 * general streams and "images" for bitmaps. It also saves pictures to external storage and the
 * gallery, hashes files and opens HTTP downloads. saveFile and getInputStream build the same path
 * from a name, so a stream saved under a name can be reopened by that name, which is how
 * MyFileLoader keeps downloads. Most failures are logged and end in a null result or a skipped
 * write. The File overload of saveBitmap, saveImageToGallery and getMd5ByFile instead pass some
 * exceptions to the caller.
 */
package com.evderio.app.andriod.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Locale;

public class MyFileUtils {
    private static final String TAG = MyFileUtils.class.getSimpleName();
    /**存放文件*/
    private static final String FILE_SAVE_PATH = "files";
    /**存放图片*/
    private static final String IMAGE_SAVE_PATH = "images";
    /**
     * 获取应用程序缓存文件夹路径
     *
     * @param cxt
     * @return
     */
    public static String getDataCachePath(Context cxt){
        return cxt.getCacheDir().getPath();
    }
    /**
     * 获取应用程序缓存文件夹下的指定目录
     *
     * @param cxt
     * @param name
     * @return
     */
    public static String getStorageDirectory(Context cxt, String name){
    	// For the name images this yields the cache directory path followed by /images; nothing is
    	// created here.
    	return getDataCachePath(cxt)+File.separator+name;
    }
    /**
     * 输出错误信息
     *
     * @param e
     */
    private static void trace(Exception e){
         Log.i(TAG, e.getMessage());
    }
    /**
     * 保存Bitmap图片
     *
     * @param cxt 上下文对象
     * @param fileName 保存到本地的文件名
     * @param bitmap 被保存的bitmap
     */
    public static void saveBitmap(Context cxt, String fileName, Bitmap bitmap){
        if (bitmap == null){
            return;
        }
        File file_path = new File(getStorageDirectory(cxt, IMAGE_SAVE_PATH));
        // 如果目录不存在
        if (!file_path.exists()){
            // mkdir makes only this last folder, which is enough because the cache directory from
            // getCacheDir already exists.
            file_path.mkdir();
        }
        File file = new File(file_path + File.separator + fileName);
        try{
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // The name picks the format: "a.PNG" is saved as PNG, while "a.jpg" or a name without
            // an extension is saved as JPEG. Both are written at quality 100.
            if(!fileName.toLowerCase(Locale.CHINESE).endsWith("png")){
            	// 质量压缩方法，把压缩后的数据存放到bos中 (100表示不压缩，0表示压缩到最小)
            	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
            else{
            	bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            }
            bos.flush();
            bos.close();
        }
        catch (IOException e) {
             trace(e);
        }
    }
    /**
     * 保存Bitmap图片
     *
     * @param cxt 上下文对象
     * @param file 被保存的file
     * @param bitmap 被保存的bitmap
     */
    public static void saveBitmap(Context cxt, File file, Bitmap bitmap) throws IOException{
        if (bitmap == null){
            return;
        }
        // Unlike the name-based overload, this always writes JPEG and lets IOException reach the
        // caller.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        // 质量压缩方法，把压缩后的数据存放到bos中 (100表示不压缩，0表示压缩到最小)
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();
    }
    /**
     * 获取文件输入流
     * @param cxt 上下文对象
     * @param pathName 文件路徑
     * @return 文件输入流
     */
    public static FileInputStream getInputStream(Context cxt, String pathName){
        FileInputStream in = null;
        // Returns null when the file is absent; an opened stream belongs to the caller, who must
        // close it.
        File file = new File(getStorageDirectory(cxt, FILE_SAVE_PATH)+File.separator+pathName);
        if(file.exists()){
            try {
            	in = new FileInputStream(file);
            }
            catch (FileNotFoundException e) {
                 trace(e);
            }
        }
        return in;
    }
    /**
     * 将文件输入流转换成文件
     * @param in 输入流
     * @param file 保存到本地的文件
     */
    public static void inputStreamToFile(InputStream in, File file){
        OutputStream os = null;
        try{
        	/* 如果file已经存在则删除 */
			if(file.exists())
				file.delete();
			
            // Any old file was deleted first, so the new content replaces it. The data is copied
            // in 1 KB chunks, and the input stream is left open. A failed copy leaves no file.
            os = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int len = 0;
            // read returns -1 at the end of the stream and may fill fewer than 1024 bytes, so only
            // len bytes are written each time.
            while((len = in.read(bytes))!=-1){
                os.write(bytes, 0, len);
            }
        }
        catch (IOException e) {
             trace(e);
             // no truncated file is left to pass for the whole
             file.delete();
        }
        finally{
            if(os!= null){
                try {
                     os.close();
                }
                catch (IOException e) {
                     trace(e);
                }
            }
        }
    }
    /**
     * 保存文件输入流到文件
     *
     * @param cxt 上下文对象
     * @param fileName 保存到本地的文件名
     * @param in 输入流
     */
    public static void saveFile(Context cxt, String fileName, InputStream in){
        if (in == null){
            return ;
        }
        // A null stream is ignored; otherwise the file lands at the same path getInputStream
        // reads.
        File file_path = new File(getStorageDirectory(cxt, FILE_SAVE_PATH));
        // 如果目录不存在
        if (!file_path.exists()){
            file_path.mkdir();
        }
        File file = new File(file_path + File.separator + fileName);
        inputStreamToFile(in, file);
    }
    /**  
        * 保存图片到相册并刷新  
        *   
        * @param context  
        * @param bmp  
        * @throws Exception  
        */   
       public static String saveImageToGallery(Context context, Bitmap bmp)  
               throws Exception {   
           File file = null;  
           File sdCardDir = Environment.getExternalStorageDirectory();// 获取SDCard目录  
           // Pictures go to external storage, not the cache, and are named by the current time in
           // milliseconds with a .jpg ending.
           File appDir = new File(sdCardDir, "com.evderio.phone.vip/images");   
           if (!appDir.exists()) {   
               appDir.mkdirs();   
           }   
           // 保存文件名称  
           String fileName = System.currentTimeMillis() + ".jpg";   
           file = new File(appDir, fileName);   
           FileOutputStream fos = new FileOutputStream(file);  
           // 第二个参数是压缩质量，范围是0~100  
           bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);   
           fos.flush();   
           fos.close();   
           // The JPEG is written at quality 50, then added to the media store and announced with a
           // scan broadcast, and its absolute path is returned. Write and insert failures reach
           // the caller.
           ContentResolver cr = context.getContentResolver();  
           MediaStore.Images.Media.insertImage(cr, file.getAbsolutePath(),   
                   fileName, null);   
             
           //通知图库更新  
           context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));   
           return file.getAbsolutePath();   
       }  
    
    /**
     * 获取bitmap对象
     * @param cxt 上下文对象
     * @param fileName 文件名称
     * @return Bitmap
     */
    public static Bitmap getBitmap(Context cxt, String fileName){
        Bitmap bitmap = null;
        File file = new File(getStorageDirectory(cxt, IMAGE_SAVE_PATH)+File.separator+fileName);
        if(file.exists()){
            // try-with-resources closes the stream. decodeStream returns null for data it cannot
            // decode, so a missing file and an undecodable file both give null.
            try (FileInputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            catch (IOException e) {
                trace(e);
            }
        }
        return bitmap;
    }
    
    public static String getMd5ByFile(File file) throws FileNotFoundException {
    	String value = null;  
    	// The stream is opened before the try, so a missing file throws FileNotFoundException to
    	// the caller; later failures are logged and give null.
    	FileInputStream in = new FileInputStream(file);  
    	try {  
    		// Maps the whole file and hashes it; the hex string keeps leading zeros, 32 characters.
    		MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());  
    		MessageDigest md5 = MessageDigest.getInstance("MD5");  
    		md5.update(byteBuffer);  
    		// Signum 1 reads the 16 digest bytes as a positive number, so a high first bit does
    		// not make the value negative.
    		BigInteger bi = new BigInteger(1, md5.digest());   
    		value = String.format("%032x", bi);
    	}
    	catch (Exception e) {  
    		trace(e);  
    	}
    	finally {  
    		if(null != in) {  
    			try {  
    				in.close();  
    			}
    			catch (IOException e) {  
    				trace(e);  
    			}  
    		}  
    	}  
    	return value;
    }
    
    public static InputStream getFileFromWeb(String mUrl) {  //链接网络返回一个InputStream对象
    	try {
    		URL u = new URL(mUrl);
    		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
    		// The connection must open within 3000 ms; getResponseCode sends the request and waits
    		// for the status.
    		conn.setConnectTimeout( 3000);
    		if (conn.getResponseCode() == 200) // 传回响应码，服务器响应成功返回InputSteam对象
    		{
    			// On status 200 the open stream is returned and the caller must close it. Any
    			// other status disconnects and gives null, as does an IOException, which includes
    			// a malformed URL.
    			return conn.getInputStream();
    		}
    		else {
    			if (conn != null)
    				conn.disconnect(); // 响应失败时断开网络链接，回收资源
    		}
    	} catch (IOException e) {
    		Log.i("getFileFromWeb:", "msg:"+ e.getMessage()); //报错时显示报错信息
    	}
    	return null;
    }
}
