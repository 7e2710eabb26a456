package com.evderio.app.andriod.utils;

import java.util.HashMap;
import java.util.Map;

public class MyMemoryCache {

	private final static int BUFFER_SIZE = 8192;// 缓存最大条数
	private static Map<String, Object> memorycache = null;// 缓存对象
	private static int pos = 0;
	private static Map<String,Integer> lru = null;// 最近最少使用算法计数器
	
	/***
	 * 将对象相关数据缓存到内存中
	 * @param key
	 * @param value
	 */
	public static void put(String key,Object value){
		// pos counts the puts of new keys. After 8192 of them, further new keys are ignored and
		// nothing is evicted; a key already held is always updated.
		if(memorycache.containsKey(key) || pos++ < BUFFER_SIZE){
			memorycache.put(key, value);
		}
	}
	
	/***
	 * 从缓存中取对象
	 * @param key
	 */
	public static Object get(String key){
		// Counts reads per key. put does not consult these counts.
		Integer i = lru.get(key);
		lru.put(key, i == null ? 1 : i + 1);
		return memorycache.get(key);
	}
	
	static{
		memorycache = new HashMap<String, Object>(BUFFER_SIZE);
		lru = new HashMap<String, Integer>(BUFFER_SIZE);
	}
	
}
