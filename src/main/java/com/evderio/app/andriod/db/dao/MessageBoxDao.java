/*
 * Inserts or replaces rows in the message_box table through BaseDao.
 */
package com.evderio.app.andriod.db.dao;

import android.content.Context;

import java.util.Map;

public class MessageBoxDao extends BaseDao{
	private static final String TABLE_NAME = "message_box";

	/**
	 * Uses the one-argument base constructor, so the database is opened with the readable mode.
	 */
	protected MessageBoxDao(Context context) {
		super(context);
	}

	@Override
	public long saveOrReplace(Map<String, Object> values) {
		return super.saveOrReplace(values, TABLE_NAME);
	}
}
