/*
 * Stores and loads three value objects, each in its own private SharedPreferences file named from
 * Global.share_prefs. Saving walks the object's public getters by reflection and writes each
 * supported value under a key derived from the getter name, then commits synchronously. Loading
 * hands every stored entry to BeanUtils.populate to fill a new object. Keys written earlier and no
 * longer produced are not cleared, since the editor only adds or replaces entries.
 */
package com.evderio.app.andriod.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evderio.app.andriod.constant.Global;
import com.evderio.app.andriod.vo.Configration;
import com.evderio.app.andriod.vo.PhoneInfo;
import com.evderio.app.andriod.vo.YJAccount;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Locale;

/**
 * 操作SharedPreferences辅助类
 */
public final class SharePreferenceUtils {
	private static final String SYSTEM_DEFAULT_XML_FILE = Global.share_prefs.DEFAULT.toString();//默认配置信息
	private static final String PHONE_INFO_XML_FILE = Global.share_prefs.PHONE_INFO.toString();//手机信息
	private static final String YJ_ACCOUNT_XML_FILE = Global.share_prefs.YJ_ACCOUNT.toString();//账号信息

	/**
	 * 读取系统默认配置信息
	 * @param cxt
	 * @return
	 * @throws Exception
	 */
	public static final Configration loadDefaultConfig(Context cxt) throws Exception {
		SharedPreferences sp = getSharedPreferences(cxt, SYSTEM_DEFAULT_XML_FILE);
		// Passes every entry in the file, an empty map when nothing has been saved, to
		// BeanUtils.populate.
		Configration def = BeanUtils.populate(sp.getAll(), Configration.class);
		return def;
	}
	/**
	 * 保存默认配置信息
	 * @param cxt
	 * @param defconfig
	 * @throws Exception
	 */
	public static final void saveDefaultConfig(Context cxt, Configration defconfig) throws Exception {
		SharedPreferences.Editor editor = getEditor(cxt, SYSTEM_DEFAULT_XML_FILE);
		mapToSP(editor, defconfig);
		editor.commit();
	}
	
	
	/**
	 * 读取phone info 信息
	 * @param cxt
	 * @return
	 * @throws Exception
	 */
	public static final PhoneInfo loadPhoneinfo(Context cxt) throws Exception {
		SharedPreferences sp = getSharedPreferences(cxt, PHONE_INFO_XML_FILE);
		PhoneInfo info = BeanUtils.populate(sp.getAll(), PhoneInfo.class);
		return info;
	}
	/**
	 * 保存phone info信息
	 * @param cxt
	 * @param phoneinfo
	 * @throws Exception
	 */
	public static final void savePhoneinfo(Context cxt, PhoneInfo phoneinfo) throws Exception {
		SharedPreferences.Editor editor = getEditor(cxt, PHONE_INFO_XML_FILE);
		mapToSP(editor, phoneinfo);
		editor.commit();
	}
	
	/**
	 * 读取账号信息
	 * @param cxt
	 * @return
	 * @throws Exception
	 */
	public static final YJAccount loadYJAccount(Context cxt) throws Exception {
		SharedPreferences sp = getSharedPreferences(cxt, YJ_ACCOUNT_XML_FILE);
		YJAccount account = BeanUtils.populate(sp.getAll(), YJAccount.class);
		return account;
	}
	/**
	 * 保存账号信息
	 * @param cxt
	 * @param yjAccount
	 * @throws Exception
	 */
	public static final void saveYJAccount(Context cxt, YJAccount yjAccount) throws Exception {
		SharedPreferences.Editor editor = getEditor(cxt, YJ_ACCOUNT_XML_FILE);
		mapToSP(editor, yjAccount);
		editor.commit();
	}
	
	private static final void mapToSP(SharedPreferences.Editor editor, final Object o) throws Exception {
		// getMethods returns public methods including inherited ones, so getters from superclasses
		// are saved too; getClass is skipped by name.
		Method[] methods = o.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			//非空，以get或is开头，不能是getClass的方法
			if ((method != null && (method.getName().startsWith("get") && !"getClass".equals(method.getName())) || method.getName().startsWith("is")) ) {
				String name = method.getName();
				if (name.startsWith("is")) {
					name = name.substring(2);
				} else if (name.startsWith("get")) {
					name = name.substring(3);
				}
				
				// Drops the prefix and lowercases the first letter: getUserName gives the key
				// 'userName' and isVip gives 'vip'.
				name = String.valueOf(name.charAt(0)).toLowerCase(Locale.CHINESE) + name.substring(1);
				Object res = method.invoke(o);
				Type type = method.getGenericReturnType();
				
				// Only String and the boxed or primitive int, long, float and boolean types are
				// written; double and object getters are silently skipped. A null boxed value
				// throws NullPointerException on unboxing, which leaves the save method before
				// commit, so nothing is written.
				if (type.equals(String.class)) {
					editor.putString(name, (String) res);
				} else if (type.equals(Integer.class) || type.equals(int.class)) {
					editor.putInt(name, (Integer) res);
				} else if (type.equals(Long.class) || type.equals(long.class)) {
					editor.putLong(name, (Long) res);
				} else if (type.equals(Float.class) || type.equals(float.class)) {
					editor.putFloat(name, (Float) res);
				} else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
					editor.putBoolean(name, (Boolean) res);
				}
			}
		}
	}
	
	/**
	 * 获取给定上下文对应的XML配置文件
	 * @param cxt 当前上下文对象
	 * @param xmlfile xml 配置文件
	 */
	private static final SharedPreferences getSharedPreferences(Context cxt, String xmlfile) {
		// MODE_PRIVATE keeps the file readable only by this app's user ID.
		return cxt.getSharedPreferences(xmlfile, Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取配置的编辑器
	 * @param cxt
	 * @param xmlfile
	 * @return
	 */
	private static final SharedPreferences.Editor getEditor(Context cxt, String xmlfile) {
		SharedPreferences sp = getSharedPreferences(cxt, xmlfile);
		return sp.edit();
	}
	
}
