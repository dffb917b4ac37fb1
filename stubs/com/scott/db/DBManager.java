// Stand-in for the outside com.scott.db.DBManager (local SQLite helper); only the members the app calls.
package com.scott.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	private SQLiteDatabase mDb;

	public DBManager(String dbFullPath) {
		mDb = SQLiteDatabase.openOrCreateDatabase(dbFullPath, null);
	}

	public void execDEMSql(String sql) {
		mDb.execSQL(sql);
	}

	public void execDEMSql(String sql, Object[] params) {
		mDb.execSQL(sql, params);
	}

	public int getSimgleIntValue(String sql) {
		return getSimgleIntValue(sql, null);
	}

	/** First column of the first row, 0 when there is no row. */
	public int getSimgleIntValue(String sql, Object[] params) {
		Cursor cursor = mDb.rawQuery(sql, toArgs(params));
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** First column of the first row, null when there is no row. */
	public String getSimgleStringValue(String sql, Object[] params) {
		Cursor cursor = mDb.rawQuery(sql, toArgs(params));
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public Cursor getQueryCursor(String sql) {
		return mDb.rawQuery(sql, null);
	}

	private static String[] toArgs(Object[] params) {
		if (params == null)
			return null;
		String[] args = new String[params.length];
		for (int i = 0; i < params.length; i++)
			args[i] = String.valueOf(params[i]);
		return args;
	}
}
