/*
 * Runs HTTP GET or POST requests on a new background thread and reports either the response body
 * or an error text to a caller-supplied HttpClientTextHandler. Both get and post append the
 * URL-encoded query from getParams to the URL and call http to connect. They read the stream with
 * MyShell.getDataByInputStream and post a message to a handler, with what set to 1 for success and
 * 0 for failure. Error text travels through the static field result, which http and post write and
 * the worker then copies into the message, so every instance and thread shares it.
 */
package com.evderio.app.andriod.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.evderio.app.andriod.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class MyHttpClient {

	/**
	 * Holds the last error text: "code:description" from http, a network-error string resource, or
	 * post's disconnected message.
	 */
	private static String result;
	private Context mContext;
	/**
	 * Maps a status code to the description that http appends to result for non-200 answers; it is
	 * filled once in the static block below.
	 */
	private static Map<Integer,String> HTTP_RESPONSE_CODE = new HashMap<Integer,String>();
	/**
	 * Insertion-ordered, so when this map is passed to get or post its keys come out in the order
	 * they were added; getRequestParams returns this same instance for callers to fill.
	 */
	private Map<String,String> requestParams = new LinkedHashMap<String,String>();
	
	//HTTP Code description
	static{
		HTTP_RESPONSE_CODE.put(100, "初始的请求已经接受，客户应当继续发送请求的其余部分");
		HTTP_RESPONSE_CODE.put(101, "服务器将遵从客户的请求转换到另外一种协议");
		
		HTTP_RESPONSE_CODE.put(200, "加载成功");
		HTTP_RESPONSE_CODE.put(201, "服务器已经创建了文档");
		HTTP_RESPONSE_CODE.put(202, "已经接受请求，但处理尚未完成");
		HTTP_RESPONSE_CODE.put(203, "文档已经正常地返回，但一些应答头可能不正确");
		HTTP_RESPONSE_CODE.put(204, "没有新文档，浏览器应该继续显示原来的文档");
		HTTP_RESPONSE_CODE.put(205, "没有新的内容，但浏览器应该重置它所显示的内容");
		HTTP_RESPONSE_CODE.put(206, "客户发送了一个带有Range头的GET请求");
		
		HTTP_RESPONSE_CODE.put(300, "客户请求的文档可以在多个位置找到，这些位置已经在返回的文档内列出");
		HTTP_RESPONSE_CODE.put(301, "客户请求的文档在其他地方，新的URL在Location头中给出，浏览器应该自动地访问新的URL");
		HTTP_RESPONSE_CODE.put(302, "已找到");
		HTTP_RESPONSE_CODE.put(303, "查看其他位置");
		HTTP_RESPONSE_CODE.put(304, "未修改");
		HTTP_RESPONSE_CODE.put(305, "使用代理");
		HTTP_RESPONSE_CODE.put(307, "临时重定向");
		
		HTTP_RESPONSE_CODE.put(400, "请求错误");
		HTTP_RESPONSE_CODE.put(401, "访问被拒绝");
		HTTP_RESPONSE_CODE.put(403, "资源不可用");
		HTTP_RESPONSE_CODE.put(404, "无法找到指定位置的资源");
		HTTP_RESPONSE_CODE.put(405, "请求方法对指定的资源不适用");
		HTTP_RESPONSE_CODE.put(406, "指定的资源已经找到");
		HTTP_RESPONSE_CODE.put(407, "要求进行代理身份验证");
		HTTP_RESPONSE_CODE.put(408, "客户端没有发出请求");
		HTTP_RESPONSE_CODE.put(410, "所请求的文档已经不再可用");
		HTTP_RESPONSE_CODE.put(411, "服务器不能处理请求");
		HTTP_RESPONSE_CODE.put(413, "目标文档的大小超过服务器当前愿意处理的大小");
		HTTP_RESPONSE_CODE.put(414, "URI太长");
		HTTP_RESPONSE_CODE.put(415, "不支持的媒体类型");
		HTTP_RESPONSE_CODE.put(416, "服务器不能满足客户在请求中指定的Range头");
		HTTP_RESPONSE_CODE.put(423, "锁定的错误");
		
		HTTP_RESPONSE_CODE.put(500, "服务器遇到了意料不到的情况，不能完成客户的请求");
		HTTP_RESPONSE_CODE.put(501, "服务器不支持实现请求所需要的功能");
		HTTP_RESPONSE_CODE.put(502, "服务器返回了非法的应答");
		HTTP_RESPONSE_CODE.put(503, "服务器不可用");
		HTTP_RESPONSE_CODE.put(504, "网关超时");
		HTTP_RESPONSE_CODE.put(505, "服务器不支持请求中所指明的HTTP版本");
	}
	
	public MyHttpClient(Context context) {
		this.mContext = context;
	}
	
	public Map<String,String> getRequestParams() {
		return requestParams;
	}
	
	//异步回调实现接口
	public interface HttpClientTextHandler{
		public void onSuccess(String data);
		public void onFail(String errordata);
	}

	public void get(final String url,final Map<String,String> requestParams, final HttpClientTextHandler clientTextHandler){
		String temp = url.endsWith("?")?url+"&"+getParams(requestParams):url+"?"+getParams(requestParams);
		final MyFileLoaderHandler handler = new MyFileLoaderHandler(){
			@Override
			public void handleMessage(Message msg) {
				// what == 1 carries the body to onSuccess; anything else carries the error text to
				// onFail.
				if (msg.what == 1) {
					clientTextHandler.onSuccess((String)msg.obj);
				}else{
					clientTextHandler.onFail((String)msg.obj);
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				// No network-state check is made before connecting; a failure shows up only as
				// http returning null with result already set.
				InputStream is = http(temp,"GET");
				if (is == null) {
					msg.what = 0;
					msg.obj = result;
				}else{
					String data = MyShell.getDataByInputStream(is);
					MyLog.trace("data", data, 1, MyLog.getLogFile(mContext));
					msg.obj = data;
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void post(final String url,final Map<String,String> requestParams, final HttpClientTextHandler clientTextHandler){
		// This builds the same query as get, so POST parameters travel in the URL because http
		// writes no request body.
		String temp = url.endsWith("?")?url+"&"+getParams(requestParams):url+"?"+getParams(requestParams);
		final MyFileLoaderHandler handler = new MyFileLoaderHandler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					clientTextHandler.onSuccess((String)msg.obj);
				}else{
					clientTextHandler.onFail((String)msg.obj);
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				InputStream is = null;
				// A state of zero or below counts as offline: http is skipped, is stays null, and
				// the failure branch sends the disconnected string.
				if (NetworkUtils.networkState(mContext) <= 0) {
					result = mContext.getString(R.string.network_disconnected);
				}else{
					is = http(temp,"POST");
				}
				if (is == null) {
					msg.what = 0;
					msg.obj = result;
				}else{
					String data = MyShell.getDataByInputStream(is);
					MyLog.trace("data", data, 1, MyLog.getLogFile(mContext));
					msg.obj = data;
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Joins entries as key=value pairs separated by "&", so {a=1, b=x y} becomes "a=1&b=x%20y".
	 * The counter i leaves out the separator after the last entry, and an empty map returns an
	 * empty string.
	 */
	private String getParams(Map<String,String> requestParams){
		String res = "";
		Set<Map.Entry<String, String>> set = requestParams.entrySet();
		int i = 0;
		for(Iterator<Map.Entry<String, String>> it = set.iterator();it.hasNext();){
			Map.Entry<String, String> en = it.next();
			// keys and values are URL-encoded, so "a b&c" arrives as one value
			res += Uri.encode(en.getKey()) + "=" + Uri.encode(en.getValue());
			if (i != requestParams.size()-1) {
				res += "&";
			}
			i++;
		}
		MyLog.trace("requestParams", res, 1, MyLog.getLogFile(mContext));
		return res;
	}
	
	/**
	 * Returns the connection's input stream only for status 200; any other status or an
	 * IOException returns null after writing the reason into result.
	 */
	private InputStream http(String url,String method){
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)u.openConnection();
			// Only the connect phase is limited to 10 seconds; no read timeout is set.
			conn.setConnectTimeout(10000);
			conn.setRequestMethod(method);
			int respcode = conn.getResponseCode();
			if (respcode == 200) {
				return conn.getInputStream();
			}else{
				// For example, 404 gives "404:" followed by its table text, while a code missing
				// from the table, such as 418, gives "418:null".
				result = respcode + ":" + HTTP_RESPONSE_CODE.get(respcode);
			}
			if (conn != null) {
				conn.disconnect();
			}
		} catch (IOException e) {
			// MalformedURLException is an IOException too, so a bad URL also ends up with this
			// generic string resource.
			result = mContext.getString(R.string.network_connecting_error);
		}
		return null;
	}
	
}
