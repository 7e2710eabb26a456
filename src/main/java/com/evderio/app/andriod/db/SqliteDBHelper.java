/*
 * Defines the local SQLite database as an array of pairs, each a table name and its column
 * definition, and creates each table with CREATE TABLE IF NOT EXISTS. Because creation can be
 * repeated safely, onCreate can run any number of times. onUpgrade just runs it again, and
 * deleteTables runs it first. Tables with the same shape share one column string.
 */
package com.evderio.app.andriod.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's tables. BaseDao runs onCreate before every insert, so each table is created only if
 * it does not exist yet.
 */
public class SqliteDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "evderio.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * One column layout shared by the four parameter_ tables.
	 */
	private static final String PARAMETER_COLUMNS = "(id INTEGER PRIMARY KEY, quantity INTEGER, bonus REAL, invited INTEGER, "
			+ "pagecount INTEGER, awardcoin REAL, yjcoin REAL, shoppingcoin REAL, lastbonus REAL)";
	/**
	 * Shared by the top-up, transaction and withdraw tables. desc is quoted because it is an SQL
	 * keyword.
	 */
	private static final String HISTORY_COLUMNS = "(id INTEGER PRIMARY KEY, userid INTEGER, submitdate TEXT, weekend INTEGER, "
			+ "money REAL, \"desc\" TEXT, status INTEGER)";

	/**
	 * Each entry is {table name, column list}, which onCreate joins into one statement, e.g.
	 * CREATE TABLE IF NOT EXISTS message_box (id INTEGER PRIMARY KEY, ...). Adding a table to this
	 * array is enough for it to be created and cleared.
	 */
	private static final String[][] TABLES = {
			{ "user", "(id INTEGER PRIMARY KEY, uname TEXT, password TEXT, status INTEGER, email TEXT, mobile TEXT, publickey TEXT)" },
			{ "user_info", "(id INTEGER PRIMARY KEY, authstate INTEGER, name TEXT, idcard TEXT)" },
			{ "user_yj_account", "(id INTEGER PRIMARY KEY, uname TEXT, master INTEGER, state INTEGER, walletid INTEGER, "
					+ "awardcoin REAL, yjcoin REAL, totalcoin REAL, bonus REAL, bcounter REAL, lastbonus REAL, bonuslimit REAL, quantity INTEGER)" },
			{ "user_extra_account", "(id INTEGER PRIMARY KEY, name TEXT, purdate TEXT, state INTEGER, quantity INTEGER, "
					+ "bonus REAL, bcounter REAL, bonuslimit REAL, lastbonus REAL)" },
			{ "parameter_home", PARAMETER_COLUMNS },
			{ "parameter_yj", PARAMETER_COLUMNS },
			{ "parameter_wallet", PARAMETER_COLUMNS },
			{ "parameter_extra", PARAMETER_COLUMNS },
			{ "hist_user_bonus", "(id INTEGER PRIMARY KEY, recdate TEXT, bonus REAL)" },
			{ "hist_user_invited", "(id INTEGER PRIMARY KEY, userid INTEGER, recdate TEXT, uname TEXT, mobile TEXT, email TEXT, "
					+ "regdate TEXT, qq TEXT, weixin TEXT)" },
			{ "hist_user_topup", HISTORY_COLUMNS },
			{ "hist_user_transaction", HISTORY_COLUMNS },
			{ "user_withdraw", HISTORY_COLUMNS },
			{ "message_box", "(id INTEGER PRIMARY KEY, title TEXT, content TEXT, recdate TEXT)" } };

	public SqliteDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String[] table : TABLES) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table[0] + " " + table[1]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only adds tables that are missing; existing tables keep their old columns and
		// rows.
		onCreate(db);
	}

	/**
	 * 清空所有表的数据
	 */
	public void deleteTables(SQLiteDatabase db) {
		// Creates any missing table first, so each delete below runs against a table that exists.
		onCreate(db);
		for (String[] table : TABLES) {
			// A null where-clause removes all rows but keeps the table itself.
			db.delete(table[0], null, null);
		}
	}
}
