/*
 * Moves bean properties by reflection over public getter and setter names. toMap reads getters
 * into a map, populate builds a bean from a map through its setters, and copyProperties pipes
 * getters of one bean into same-named setters of another. A property name is the method name
 * without its prefix, with the first letter lowercased.
 */
package com.evderio.app.andriod.utils;

import com.evderio.app.andriod.vo.UserAccount;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class BeanUtils {
	
	/**
	 * Returns null for a null bean. getClass also matches the getter rule, so the map gets a
	 * "class" entry holding the bean's Class.
	 */
	public static Map<String, Object> toMap(Object bean) throws Exception{
		Map<String, Object> data;
		if(bean == null){
			data = null;
		}else{
			data = new HashMap<String, Object>();
			Method[] method =  getMethods(bean);
			
			for(int i=0;i<method.length;i++){
				String mname = method[i].getName();
				// only parameterless getters are read
				if((mname.startsWith("get") || mname.startsWith("is")) && method[i].getParameterTypes().length == 0){
					String t = null;
					if(mname.startsWith("is"))
						t = mname.substring(2);
					else
						t = mname.substring(3);
					
					// Lowercasing the whole suffix but keeping only its first char gives, for
					// "getUserName", "UserName" to "u" + "serName" = "userName".
					String key = t.toLowerCase(Locale.CHINESE).charAt(0) + t.substring(1);
					data.put(key, method[i].invoke(bean));
				}
			}
		}
		return data;
	}
	
	/**
	 * Needs a public no-argument constructor. Setters whose key is absent or maps to null are
	 * skipped, so those fields keep their defaults.
	 */
	public static <T> T populate(Map<String, ? extends Object> data, Class<T> beanClass) throws Exception{
		T o;
		if(data == null){
			o = null;
		}else{
			Constructor<T> constructor = beanClass.getConstructor();
			o = constructor.newInstance();
			
			Method[] methods = beanClass.getMethods();
			for(int i=0;i<methods.length;i++){
				Method method = methods[i];
				String mname = method.getName();
				
				// Every public method starting with "set" is tried. A value whose type the setter
				// cannot take makes invoke throw, which ends the whole call.
				if(mname.startsWith("set")){
					String t = mname.substring(3);
					String key = t.toLowerCase(Locale.CHINESE).charAt(0) + t.substring(1);// first letter to lowercase.
					
					Object obj = data.get(key);
					if(obj != null){
						Type[] ts = method.getGenericParameterTypes();
						
						/** 只做int与long的简单类型转换。 */
						if(ts.length == 1){
							// An Integer goes to a Long parameter and a Long to an int or Integer one;
							// reflection itself widens an Integer to a primitive long.
							if(obj instanceof Integer){
								if(ts[0].equals(Long.class)){
									long v = (Integer)obj;
									method.invoke(o, v);
									continue;
								}
							}else if(obj instanceof Long){
								if(ts[0].equals(Integer.class) || ts[0].equals(int.class)){
									// intValue keeps only the low 32 bits, so a Long above
									// Integer.MAX_VALUE wraps to another number.
									int v = ((Long)obj).intValue();
									method.invoke(o, v);
									continue;
								}
							}
						}
						
						method.invoke(o, obj);
					}
				}
			}
		}
		return o;
	}
	
	/**
	 * 将source中的属性拷贝到target中去。属性名相同就覆盖。
	 * @param srcbean
	 * @param targetbean
	 * @throws Exception 
	 */
	public static void copyProperties(Object srcbean, Object targetbean) throws Exception{
		
		// The nested loop gives the number of getters times the number of setters comparisons. A
		// getter "isActive" has the suffix "Active" and so feeds "setActive".
		Method[] src_method = getMethods(srcbean);
		Method[] target_method = getMethods(targetbean);
		for(int i = 0;i < src_method.length;i++){
			String src_method_name = src_method[i].getName();
			String src_slip;
			if(src_method_name.startsWith("is"))
				src_slip = src_method_name.substring(2);
			else
				src_slip = src_method_name.substring(3);
			
			if(src_method_name.startsWith("get") || src_method_name.startsWith("is")){
				for(int j = 0;j< target_method.length;j++){
					String target_method_name = target_method[j].getName();
					String target_slip = target_method_name.substring(3);
					if(target_method_name.startsWith("set")){
						if(target_slip.equals(src_slip)){
							target_method[j].invoke(targetbean, src_method[i].invoke(srcbean));
						}
					}
				}
			}
		}
	}
	/**
	 * Class.getMethods returns public methods only, inherited ones included.
	 */
	private static Method[] getMethods(Object bean){
		return bean.getClass().getMethods();
	}
	
	/**
	 * Builds a UserAccount from sample values to exercise populate.
	 */
	public static void main(String[] args) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uname", "demo");
		data.put("passwd", "123456");
		data.put("srcPassword", "123653");
		data.put("salt", "test");
		data.put("mobile", "13800000000");
		data.put("email", "user@mail.example");
		
		UserAccount account = null;
		try {
			account = populate(data,UserAccount.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(account);
	}
}
