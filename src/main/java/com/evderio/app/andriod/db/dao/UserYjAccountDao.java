/*
 * Manages user_yj_account rows through BaseDao: saving, search by uname, lookup by id, a full
 * listing and a row count.
 */
package com.evderio.app.andriod.db.dao;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户优惠账户(DAO)
 */
public class UserYjAccountDao extends BaseDao {
	private static final String TABLE_NAME = "user_yj_account";

	public UserYjAccountDao(Context context, int accessModel) {
		super(context, accessModel);
	}

	@Override
	public long saveOrReplace(Map<String, Object> values) {
		return super.saveOrReplace(values, TABLE_NAME);
	}
	
	public List<Map<String, Object>> fetch(String key, int page, int pagesize){
		List<Map<String, Object>> list = null;
		// The list is fetched only when key is non-null and non-empty; otherwise the method
		// returns null rather than an empty list.
		if(key != null && (key == null || key.length()>0)){
			Map<String, String> conditions = new HashMap<String, String>();
			conditions.put("uname", key);
			// uname is a like condition, so key 12 matches any uname containing 12, ordered by id
			// ascending.
			list = super.fetch(TABLE_NAME, conditions, null, "order by id asc", page, pagesize);
		}
		return list;
	}
	
	@Override
	public Map<String,Object> fetch(String id){
		Map<String, String> conditions = new HashMap<String, String>();
		conditions.put("id", id);
		List<Map<String, Object>> datas = super.fetch(TABLE_NAME, null, conditions, null, 0, 0);
		return datas != null && datas.size()>=1 ? datas.get(0) : null;
	}
	
	public List<Map<String, Object>> fetch(int page, int pagesize){
		// Rows sort by master descending first, so higher master values come before others, and
		// ties fall back to ascending id.
		return super.fetch(TABLE_NAME, null, null, "order by master desc, id asc", page, pagesize);
	}
	
	public int count(){
		return super.count(TABLE_NAME);
	}
}
