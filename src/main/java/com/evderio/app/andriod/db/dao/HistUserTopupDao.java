/*
 * Saves and lists rows of hist_user_topup through BaseDao, ordering every listing by submitdate,
 * newest first, with BaseDao building the limit clause.
 */
package com.evderio.app.andriod.db.dao;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistUserTopupDao extends BaseDao{

	private static final String TABLE_NAME = "hist_user_topup";
	
	public HistUserTopupDao(Context context, int accessModel) {
		super(context, accessModel);
	}
	
	@Override
	public long saveOrReplace(Map<String, Object> values) {
		return super.saveOrReplace(values, TABLE_NAME);
	}
	
	/**
	 * Returns all users' rows. A page or pagesize of zero or less skips the limit and returns the
	 * whole table.
	 */
	public List<Map<String, Object>> fetch(int page, int pagesize){
		return super.fetch(TABLE_NAME, null, null, "order by submitdate desc", page, pagesize);
	}
	
	public int count(){
		return super.count(TABLE_NAME);
	}

	/**
	 * Filters on userid by exact equality through a bound argument. Page 1 with pagesize 15 adds
	 * limit 0, 15.
	 */
	public List<Map<String, Object>> fetch(String userid, int page, int pagesize) {
		Map<String, String> conditions = new HashMap<String, String>();
		conditions.put("userid", userid);
		return super.fetch(TABLE_NAME, null, conditions, "order by submitdate desc", page, pagesize);
	}

}
