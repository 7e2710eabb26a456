/*
 * Saves and lists rows of the user_withdraw table through BaseDao, ordering every listing by
 * submitdate, newest first, with BaseDao building the limit clause.
 */
package com.evderio.app.andriod.db.dao;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistUserWithdrawDao extends BaseDao{

	private static final String TABLE_NAME = "user_withdraw";
	
	public HistUserWithdrawDao(Context context, int accessModel) {
		super(context, accessModel);
	}
	
	@Override
	public long saveOrReplace(Map<String, Object> values) {
		return super.saveOrReplace(values, TABLE_NAME);
	}
	
	public List<Map<String, Object>> fetch(int page, int pagesize){
		return super.fetch(TABLE_NAME, null, null, "order by submitdate desc", page, pagesize);
	}
	
	public int count(){
		return super.count(TABLE_NAME);
	}

	/**
	 * Filters on userid by exact equality through a bound argument. If page or pagesize is zero,
	 * all of that user's rows are returned.
	 */
	public List<Map<String, Object>> fetch(String userid, int page, int pagesize) {
		Map<String, String> conditions = new HashMap<String, String>();
		conditions.put("userid", userid);
		return super.fetch(TABLE_NAME, null, conditions, "order by submitdate desc", page, pagesize);
	}

}
