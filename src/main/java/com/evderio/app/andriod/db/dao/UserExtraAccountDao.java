/*
 * Manages user_extra_account rows through BaseDao: saving, paged listings ordered by purdate,
 * newest first, lookup and delete by id, and a row count.
 */
package com.evderio.app.andriod.db.dao;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserExtraAccountDao extends BaseDao {

private static final String TABLE_NAME = "user_extra_account";
	
	public UserExtraAccountDao(Context context, int accessModel) {
		super(context, accessModel);
	}

	@Override
	public long saveOrReplace(Map<String, Object> values) {
		return super.saveOrReplace(values, TABLE_NAME);
	}
	
	/**
	 * The name goes in as a like condition, which BaseDao wraps as %name%. For example, name ab
	 * matches cab and abc.
	 */
	public List<Map<String, Object>> fetch(String name, int page, int pagesize){
		Map<String, String> conditions = new HashMap<String, String>();
		conditions.put("name", name);
		return super.fetch(TABLE_NAME, conditions, null, "order by purdate desc", page, pagesize);
	}
	
	public List<Map<String, Object>> fetch(int page, int pagesize){
		return super.fetch(TABLE_NAME, null, null, "order by purdate desc", page, pagesize);
	}
	
	/**
	 * Overrides BaseDao.fetch(String), but here the argument is a row id, and the table stays
	 * fixed.
	 */
	@Override
	public Map<String,Object> fetch(String id){
		Map<String, String> conditions = new HashMap<String, String>();
		conditions.put("id", id);
		// A page and pagesize of 0 add no limit clause, so every row with an equal id is read and
		// only the first is returned.
		List<Map<String, Object>> datas = super.fetch(TABLE_NAME, null, conditions, null, 0, 0);
		return datas != null && datas.size()>=1 ? datas.get(0) : null;
	}
	
	public int count(){
		return super.count(TABLE_NAME);
	}
	
	/**
	 * Deletes rows whose id column equals the given string and returns how many were removed.
	 */
	public int delete(String id){
		return super.delete(TABLE_NAME, id);
	}
}
