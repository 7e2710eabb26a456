/*
 * Keeps one parameter table per client section. The type given at construction picks the table,
 * named parameter_ followed by the type, and both saving and reading go to that table.
 */
package com.evderio.app.andriod.db.dao;

import android.content.Context;

import java.util.Map;

/**
 * 客户端参数(DAO)
 */
public class ParameterDao extends BaseDao{

	public static final String TYPE_HOME = "home";
	public static final String TYPE_YJ = "yj";
	public static final String TYPE_WALLET = "wallet";
	public static final String TYPE_EXTRA = "extra";
	
	/**
	 * Appended to parameter_ for every call; a null type gives the table name parameter_null.
	 */
	private String mType;
	
	public ParameterDao(Context context, int accessModel, String type) {
		super(context, accessModel);
		mType = type;
	}

	@Override
	public long saveOrReplace(Map<String, Object> values) {
		return super.saveOrReplace(values, "parameter_"+mType);
	}
	
	/**
	 * Returns the first row BaseDao reads from the table, or null if the table is empty.
	 */
	public Map<String, Object> fetch(){
		return super.fetch("parameter_" + mType);
	}
}
