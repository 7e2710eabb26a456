package com.evderio.app.andriod.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evderio.app.andriod.db.SqliteDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Base for the table DAOs. Each instance opens its own helper and database handle, and destroy()
 * closes that handle.
 */
public abstract class BaseDao {
	
	protected SqliteDBHelper mDbHelper;
	protected Context mContext;
	protected SQLiteDatabase mDatabase;
	
	/**
	 * 默认以读模式打开数据库
	 * @param context
	 */
	protected BaseDao(Context context){
		this(context, 1);
	}
	
	/**
	 * 可以选择用读或者写的模式来打开数据库
	 * 形参：accessMode, 1: read mode
	 * 					 0: write mode
	 * @param context
	 * @param accessMode
	 */
	protected BaseDao(Context context, int accessMode){
		mContext = context;
		mDbHelper = new SqliteDBHelper(context);
		// Only 1 (read) and 0 (write) open a database. Any other value leaves mDatabase null, so
		// every later call fails.
		if(accessMode == 1){
			mDatabase = mDbHelper.getReadableDatabase();
		} else if(accessMode == 0){
			mDatabase = mDbHelper.getWritableDatabase();
		}
	}
	
	public SQLiteDatabase getSQLiteDatabase(){
		return mDatabase;
	}
	
	/**
	 * Save or replace
	 * @param values
	 * @param tableName
	 * @return row id
	 */	
	public long saveOrReplace(Map<String,Object> values, String tableName){
		long lid = 0;
		try{
			// The helper's onCreate is run on the open database before every insert.
			mDbHelper.onCreate(mDatabase);
			ContentValues cv = mapToContentValues(values);
			// CONFLICT_REPLACE deletes a row that clashes on a unique key and inserts the new one.
			// A partial map therefore drops the columns it leaves out.
			lid = mDatabase.insertWithOnConflict(tableName,
                    null,
                    cv, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return lid;
	}
	
	public abstract long saveOrReplace(Map<String, Object> values);
	
	/**
	 * 批量保存数据
	 * @param rows
	 * @return 
	 */
	public List<Long> saveOrReplace(List<Map<String, Object>> rows){
		List<Long> ids = null;
		if(rows == null){
			ids = null;
		} else {
			ids = new ArrayList<Long>();
			for(int i=0;i<rows.size();i++){
				ids.add(saveOrReplace(rows.get(i)));
			}
		}
		return ids;
	}
	
	/**
	 * convert Map<String, Object> to ContentValues
	 * @param map
	 * @return
	 */
	public ContentValues mapToContentValues(Map<String, Object> map){
		ContentValues cv = null;
		if(map == null){
			cv = null;
		} else {
			cv = new ContentValues(map.size());
			Set<Entry<String, Object>> set = map.entrySet();
			for(Iterator<Entry<String, Object>> iterator=set.iterator();iterator.hasNext();){
				Entry<String, Object> en = iterator.next();
				String key = en.getKey();
				Object value = en.getValue();
				cv.put(key, value==null?"":""+value);
			}
		}
		return cv;
	}
	
	/**
	 * fetch one data set
	 * @param tableName
	 * @return one table record or null
	 */
	public Map<String,Object> fetch(String tableName){
		// Page 0 adds no LIMIT clause, so every row is read and only the first is returned. An
		// empty table gives null.
		List<Map<String, Object>> ls = fetch(tableName, null, null, null, 0, 1);
		return ls.size()>=1?ls.get(0):null;
	}
	
	/**
	 * fetch data form specified table and get them as the format of Map<String, Object>, the
	 * result is hold by List<Map<String,Object>>
	 * Map<String, Object> contains the filed name and the field value of specified table
	 * each table record will be contained by a Map<String, Object>
	 * 
	 * @return List<Map<String, Object>>
	 */
	public List<Map<String, Object>> fetch(String tableName, Map<String,String> likeconditions, Map<String,String> eqconditions,
			String otherconditions, int page, int pagesize){
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		String sql = new String(" select * from " + tableName + " ");
		String[] selectarg = null;
		List<String> selectargls = null;
		Iterator<Entry<String, String>> iterator = null;
		Entry<String, String> en = null;
		if(likeconditions != null){
			selectargls = new ArrayList<String>();
			String key, value;
			sql += " where 1=1 ";
			iterator = likeconditions.entrySet().iterator();
			while(iterator.hasNext()){
				en = iterator.next();
				key = en.getKey();
				value = en.getValue();
				sql += " and " + key + " like ? ";
				selectargls.add("%" + value + "%");
			}
			selectarg = selectargls.toArray(new String[selectargls.size()]);
		}
		
		if(eqconditions != null){
			// joins the like conditions' where clause and arguments, if any
			if(selectargls == null){
				selectargls = new ArrayList<String>();
				sql += " where 1=1 ";
			}
			String key, value;
			iterator = eqconditions.entrySet().iterator();
			while(iterator.hasNext()){
				en = iterator.next();
				key = en.getKey();
				value = en.getValue();
				sql += " and " + key + " = ? ";
				selectargls.add(value);
			}
			selectarg = selectargls.toArray(new String[selectargls.size()]);
		}
		
		if(otherconditions != null){
			sql += otherconditions;
		}
		
		// Pages start at 1. Page 3 with size 20 gives "limit 40, 20". Page or size 0 reads all
		// rows.
		if(pagesize > 0 && page > 0) {
			sql += " limit " + ((page-1)*pagesize) + ", " + pagesize;
		}
		
		Cursor cursor = mDatabase.rawQuery(sql, selectarg);
		while(cursor.moveToNext()){
			Map<String, Object> dataSet = new HashMap<String, Object>();
			String[] columns = cursor.getColumnNames();
			String cname;
			for(int i=0;i<columns.length;i++){
				// Result keys are lower-cased column names.
				cname = columns[i].toLowerCase(Locale.CHINESE);
				switch (cursor.getType(i)) {
				// INTEGER comes back as Integer, REAL as Double and TEXT as String. SQL NULL falls
				// to default and is stored as a null value.
				case Cursor.FIELD_TYPE_INTEGER:
					dataSet.put(cname,cursor.getInt(i));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					dataSet.put(cname,cursor.getDouble(i));
					break;
				case Cursor.FIELD_TYPE_STRING:
					dataSet.put(cname,cursor.getString(i));
					break;
				case Cursor.FIELD_TYPE_BLOB:
					dataSet.put(cname,cursor.getBlob(i));
					break;
				default:
					dataSet.put(cname,null);
					break;
				}
			}
			result.add(dataSet);
		}
		
		cursor.close();
		return result;
	}
	
	/**
	 * return all table count
	 * @param tableName
	 * @return
	 */
	public int count(String tableName){
		String sql = "select count(*) from " + tableName;
		Cursor cursor = mDatabase.rawQuery(sql,null);
		// count(*) always yields exactly one row.
		cursor.moveToNext();
		int i = cursor.getInt(0);
		cursor.close();
		return i;
	}
	
	/**
	 * 关闭数据库
	 */
	public void destroy(){
		mDatabase.close();
	}
	
	/**
	 * 删除记录
	 * @param tableName
	 * @param id
	 * @return
	 */
	public int delete(String tableName, String id){
		return mDatabase.delete(tableName, "id = ?", new String[]{id});
	}
}
