/*
 * Saves and lists rows of hist_user_invited through BaseDao. Every listing appends order by
 * recdate desc, and BaseDao turns page and pagesize into a limit clause.
 */
package com.evderio.app.andriod.db.dao;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户邀请列表记录
 */
public class HistUserInvitedDao extends BaseDao {

private static final String TABLE_NAME = "hist_user_invited";
	
	public HistUserInvitedDao(Context context, int accessModel) {
		super(context, accessModel);
	}
	
	@Override
	public long saveOrReplace(Map<String, Object> values) {
		return super.saveOrReplace(values, TABLE_NAME);
	}
	
	public List<Map<String, Object>> fetch(int page, int pagesize){
		return super.fetch(TABLE_NAME, null, null, "order by recdate desc", page, pagesize);
	}
	
	public int count(){
		return super.count(TABLE_NAME);
	}

	/**
	 * The userid is bound as an equality placeholder, so only rows whose userid matches it exactly
	 * come back. Page 2 with pagesize 10 returns rows 11 to 20.
	 */
	public List<Map<String, Object>> fetch(String userid, int page, int pagesize) {
		Map<String, String> conditions = new HashMap<String, String>();
		conditions.put("userid", userid);
		return super.fetch(TABLE_NAME, null, conditions, "order by recdate desc", page, pagesize);
	}


}
