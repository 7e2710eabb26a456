/*
 * Stores the user_info record and reads it back as a UserInfo object. BeanUtils fills the object
 * from the first row BaseDao returns.
 */
package com.evderio.app.andriod.db.dao;

import android.content.Context;

import com.evderio.app.andriod.utils.BeanUtils;
import com.evderio.app.andriod.vo.UserInfo;

import java.util.Map;

public class UserInfoDao extends BaseDao{

	private static final String TABLE_NAME = "user_info";
	
	public UserInfoDao(Context context, int accessModel) {
		super(context, accessModel);
	}
	
	@Override
	public long saveOrReplace(Map<String, Object> values) {
		return super.saveOrReplace(values, TABLE_NAME);
	}
	
	/**
	 * If the table is empty or populate throws, the caller gets the empty UserInfo created first,
	 * not null.
	 */
	public UserInfo get() {
		UserInfo userinfo = new UserInfo();
		try{
			userinfo = BeanUtils.populate(fetch(TABLE_NAME), UserInfo.class);
		} catch(Exception ignore){}
		return userinfo;
	}
}
