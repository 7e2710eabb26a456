/*
 * Stores the user record in the user table and converts it to and from a User object through
 * BeanUtils. Both conversions swallow their exceptions.
 */
package com.evderio.app.andriod.db.dao;

import android.content.Context;

import com.evderio.app.andriod.utils.BeanUtils;
import com.evderio.app.andriod.vo.User;

import java.util.Map;

public class UserDao extends BaseDao{

	private static final String TABLE_NAME = "user";
	
	public UserDao(Context context, int accessModel) {
		super(context, accessModel);
	}

	@Override
	public long saveOrReplace(Map<String, Object> values) {
		return super.saveOrReplace(values, TABLE_NAME);
	}

	public User get() {
		User user = new User();
		try{
			// fetch returns the first row, with lowercased column names, or null if the table is
			// empty. If populate throws, the empty User built above is returned.
			user = BeanUtils.populate(fetch(TABLE_NAME), User.class);
		} catch(Exception ignore){}
		return user;
	}

	/**
	 * A statically typed Map argument selects the Map overload instead. Any failure in toMap or in
	 * the save returns 0.
	 */
	public long saveOrReplace(Object source) {
		long l = 0;
		try{
			Map<String, Object> values = BeanUtils.toMap(source);
			l = saveOrReplace(values);
		} catch(Exception e){}
		return l;
	}
}
