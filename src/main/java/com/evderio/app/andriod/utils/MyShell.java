/*
 * Turns commented text into one string, then into a map of named values. getDataByInputStream and
 * getDataByFile open a reader and hand it to getdata. getdata drops ';;' line comments and '<;' …
 * ';>' block comments, trims each kept line and joins the lines with no separator. shell then cuts
 * such text at each ';' into name=value statements. It stores each value as a plain string, a map
 * of key:value pairs, or a list of such maps. shell does no comment handling of its own, so text
 * must pass through one of the readers first.
 */
package com.evderio.app.andriod.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义格式化解析文件
 */
public class MyShell {
	
	private static final String LINE_IGNORE_CHAR = ";;";//要忽略的注释行标识
	private static final String[] BLOCK_IGNORE_CHAR = {"<;",";>"};//要忽略的注释块标识
	
	/**
	 * 从输入流中获取数据
	 * @param is 
	 * @return 返回格式化的文本数据，不包含注释块
	 */
	public static String getDataByInputStream(InputStream is) {
		// Stays empty when the stream is null or reading fails, because getdata's result is
		// assigned only after it returns normally.
		String text = ""; //存储结果数据
		if (is != null) {

			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(is));
				text = getdata(in, text);
			} catch (IOException e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {}
				}
			}
		}
		return text;

	}

	/**
	 * flag is false while inside an unclosed block comment, and only lines read while it is true
	 * are appended. Example lines 'a=1; ;; note', 'b<; x', 'y', 'z ;>c' give 'a=1;' + 'b' + 'c' =
	 * 'a=1;bc'.
	 */
	private static String getdata(BufferedReader in, String text) throws IOException {
		String str = "";
		boolean flag = true;
		while ((str = in.readLine()) != null) {
			if (str.contains(LINE_IGNORE_CHAR)) {
				int index = str.indexOf(LINE_IGNORE_CHAR);
				str = str.substring(0, index);
			}
			
			String tmp_str = str;
			// Open and close markers on one line: the text from the first '<;' through the first
			// ';>' is removed.
			if (str.contains(BLOCK_IGNORE_CHAR[0]) && str.contains(BLOCK_IGNORE_CHAR[1])) {
				str = str.substring(0,str.indexOf(BLOCK_IGNORE_CHAR[0])) + str.substring(tmp_str.indexOf(BLOCK_IGNORE_CHAR[1])+BLOCK_IGNORE_CHAR[1].length(), str.length());
			} else if (str.contains(BLOCK_IGNORE_CHAR[0]) && !str.contains(BLOCK_IGNORE_CHAR[1])) {
				flag = false;
				// The text before '<;' is appended untrimmed, and the trimmed append below is
				// skipped because flag is now false.
				text += str.substring(0,str.indexOf(BLOCK_IGNORE_CHAR[0]));
			} else if (!str.contains(BLOCK_IGNORE_CHAR[0]) && str.contains(BLOCK_IGNORE_CHAR[1])) {
				// Keeps only what follows ';>' and sets flag again so that remainder is appended
				// below.
				str = str.substring(tmp_str.indexOf(BLOCK_IGNORE_CHAR[1])+BLOCK_IGNORE_CHAR[1].length(), str.length());
				flag = true;
			} 
			
			if (flag) text += str.trim();
		}
		return text;
	}
	
	/**
	 * 从文件中获取数据
	 * @param file
	 * @return 返回格式化的文本数据，不包含注释块
	 */
	public static String getDataByFile(File file) {
		BufferedReader in = null;
		String text = ""; //存储结果数据

		try {
			in = new BufferedReader(new FileReader(file));
			text = getdata(in, text);
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}
		return text;
	}
	
	
	
	/**
	 * 获取指定文件对应数据,格式例如：name="value";name={key:"value",...};name=[{key:"value",...},{key:"value2",...},...];
	 * @param data 指定文件的数据
	 * @return
	 */
	public static Map<String,Object> shell(String data) {
		// Each pass parses the part before the first ';' and continues with the rest, so text
		// after the last ';' is dropped and an empty string gives an empty map; keys are not
		// trimmed.
		Map<String,Object> values = new HashMap<String, Object>();
		List<Object> list = null;
		boolean isarray = false;
		while(true) {
			String[] section = data.split(";", 2);
			if (section == null || section.length < 2) {
				break;
			}
			String[] str = section[0].split("=", 2);//通过=来分割key-value
			String key = str[0];//key
			String value = str[1];//value
			value = value.trim();
			isarray = false;
			if (value.charAt(0) == '[' && value.charAt(value.length() - 1) == ']') {
				value = value.substring(1,value.length() - 1);//去掉两边的[ ]
				isarray = true;
			} 
			Map<String,String> maps = null;
			if (value.charAt(0) == '{' && value.charAt(value.length() - 1) == '}') {
				if (isarray) {
					list = new ArrayList<Object>();
				}
				// Consumes one {...} group per pass: '[{a:"1"},{b:2}]' becomes '{a:"1"},{b:2}',
				// pass one reads 'a:"1"' leaving ',{b:2}', pass two reads 'b:2' leaving ''.
				// Without brackets each group replaces maps, so only the last is stored.
				while(value.length() > 0) {
					String tmp_value = value;
					tmp_value = tmp_value.substring(tmp_value.indexOf('{')+ 1 , tmp_value.indexOf('}'));//取下一个{}中的值
					value = value.substring(value.indexOf('}') + 1, value.length());//下一个循环中的value值
					maps = new HashMap<String, String>();
					String[] maps_value = tmp_value.split(",");

					for (int i = 0; i < maps_value.length; i++) {
						String[] map = maps_value[i].trim().split(":", 2);
						// An entry with no ':' stores its key with a null value.
						if (map.length == 2) {
							String _val = map[1].trim();
							if (_val.charAt(0) == '"' && _val.charAt(_val.length() - 1) == '"') {
								_val = _val.substring(1, _val.length() - 1);
							}
							
							maps.put(map[0], _val);
						} else if (map.length == 1) {
							maps.put(map[0], null);
						}
					}
					
					if (isarray) {
						list.add(maps);
					}
				}
				
				if (isarray) {
					values.put(key, list);
				} else {
					values.put(key, maps);
				}
			} else {
				
				// Plain values lose surrounding quotes and then every remaining double quote, so
				// '"a"b"' becomes 'ab'.
				if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
					value = value.substring(1, value.length() - 1);
				} 
				
				if (value.contains("\"")) {
					value = value.replaceAll("\"", "");
				}
				
				values.put(key, value.trim());
			}
			data = section[1];
		}
		return values;
	}

	
}
