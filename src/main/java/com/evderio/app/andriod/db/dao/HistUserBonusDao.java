/*
 * Saves and lists rows of the hist_user_bonus table through BaseDao, which supplies the table name
 * on each call and orders listings by recdate, newest first.
 */
package com.evderio.app.andriod.db.dao;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 用户余额(DAO)
 */
public class HistUserBonusDao extends BaseDao{

	private static final String TABLE_NAME = "hist_user_bonus";
	
	public HistUserBonusDao(Context context, int accessModel) {
		super(context, accessModel);
	}

	@Override
	public long saveOrReplace(Map<String, Object> values) {
		return super.saveOrReplace(values, TABLE_NAME);
	}
	
	/**
	 * Page is 1-based: page 3 with pagesize 20 adds limit 40, 20, and a zero page or pagesize
	 * returns every row.
	 */
	public List<Map<String, Object>> fetch(int page, int pagesize){
		return super.fetch(TABLE_NAME, null, null, "order by recdate desc", page, pagesize);
	}
	
	public int count(){
		return super.count(TABLE_NAME);
	}
}
