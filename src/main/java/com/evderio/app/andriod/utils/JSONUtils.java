/*
 * Converts between JSON text and Java objects through one shared Jackson ObjectMapper that is
 * configured once at class load. It reads and writes beans, string lists, arrays, typed lists and
 * typed maps, and it looks up field values by name along an optional path. Failures print a stack
 * trace and return null, except the value lookups, which fall back to an empty list.
 */
package com.evderio.app.andriod.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class JSONUtils {
	/**
	 * Every method uses this mapper, and getInstance hands it out, so a setting changed through
	 * that getter changes how all of them read and write.
	 */
	private static final ObjectMapper OM = new ObjectMapper();
	static {
		// Dates are written and read in this pattern in the GMT+8 zone. Null fields are left out
		// of output, and input fields the target class lacks are skipped instead of failing the
		// read.
		OM.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		OM.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		OM.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		OM.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
	}
	private JSONUtils() {
		
	}
	public static ObjectMapper getInstance() {
		return OM;
	}
	/**
	 * 把JavaBean转换为json字符串
	 * @param object 可以是JavaBean/List/Map<String, Object>等
	 * @return json字符串
	 */
	public static String toJson(Object object) {
		String json;
		try {
			json = OM.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			json = null;
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * 把json字符串转换为JavaBean
	 * @param content json字符串
	 * @param clazz JavaBean的类
	 * @return JavaBean
	 */
	public static <T> T toBean(String content, Class<T> clazz) {
		T t = null;
		try {
			t = OM.readValue(content, clazz);
		} catch (Exception e) {
			t = null;
			e.printStackTrace();
		}
		return t;
	}
	/**
	 * 把json字符串转换为字符串List
	 * @param content json字符串
	 * @return List<String>
	 */
	public static List<String> toList(String content) {
		List<String> list;
		try {
			list = OM.readValue(content, new TypeReference<List<String>>() {});
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 把json字符串转换为字符串数组
	 * @param content json字符串
	 * @return String[]
	 */
	public static String[] toArray(String content) {
		String[] array;
		try {
			array = OM.readValue(content, new TypeReference<String[]>() {});
		} catch (Exception e) {
			array = null;
			e.printStackTrace();
		}
		return array;
	}
	/**
	 * 把json字符串转换为JavaBean的List
	 * @param content json字符串
	 * @return List<T>
	 */
	public static <T> List<T> toList(String content, Class<T> clazz) {
		try {
			List<T> list = new ArrayList<T>();
			// T is erased here, so Jackson builds each JSON object as a plain map. A top-level
			// array of non-objects, such as strings, fails the cast in the loop, and the method
			// returns null.
			List<Map<String,Object>> srcList = (List) OM.readValue(content, new TypeReference<List<T>>() {});
			for(Map<String,Object> tempMap: srcList) {
				list.add(OM.convertValue(tempMap, clazz));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 把json字符串转换为JavaBean的Map
	 * @param content json字符串
	 * @return Map<String,T>
	 */
	public static <T> Map<String, T> toMap(String content, Class<T> clazz) {
		try {
			Map<String, T> map = new HashMap<String, T>();
			// Each value likewise arrives as a map and is converted on its own; keys are kept, but
			// the result follows HashMap order.
			Map<String,Map<String,Object>> srcMap = (Map) OM.readValue(content, new TypeReference<Map<String, T>>() {});
			for(Map.Entry<String, Map<String,Object>> e: srcMap.entrySet()) {
				map.put(e.getKey(), OM.convertValue(e.getValue(), clazz));
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 根据json字符串和tag获取第一个相同tag对应的value
	 * @param content json字符串
	 * @param node 节点名称
	 * @return String
	 */
	public static String getValueByJson(String content, String node) {
		List<String> destList = getValuesByJson(content, node);
		// An empty list, which also stands for unparsable input, gives null rather than an
		// exception.
		return destList.size() > 0 ? destList.get(0) : null;
	}
	/**
	 * 根据json字符串和路径获取指定路径下的单一节点
	 * @param content json字符串
	 * @param node 节点名称
	 * @param pnode 相对根节点的路径，如果有多个节点需按顺序传入
	 * @return String
	 */
	public static String getValueByJson(String content, String node, String... pnode) {
		List<String> destList = getValuesByJson(content, node, pnode);
		return destList.size() > 0 ? destList.get(0) : null;
	}
	/**
	 * 根据json字符串和路径获取指定路径下的所有节点
	 * @param content json字符串
	 * @param node 节点名称
	 * @param pnode 相对根节点的路径，如果有多个节点需按顺序传入
	 * @return List<String>
	 */
	public static List<String> getValuesByJson(String content, String node, String... pnode) {
		List<String> list;
		try {
			JsonNode rootNode = OM.readValue(content, JsonNode.class);
			// Each path name moves to the first field of that name at any depth below the current
			// node. A missing name leaves a missing node in which nothing is found, and a null
			// entry ends the walk early.
			for(String nextNode: pnode) {
				if(nextNode == null) {
					break;
				}
				rootNode = rootNode.findPath(nextNode);
			}
			// Collects the text of every field named node below the current node, in document
			// order, and a matching field is not searched inside. Example: for
			// {"a":{"c":"1"},"c":"2"} and node c, no path gives [1, 2] while path a gives [1].
			list = rootNode.findValuesAsText(node);
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<String>();
		}
		return list;
	}
	
}
