package com.ue.oa.user.sync;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

/**
 * Implementations are built reflectively by UserInfoSync through a constructor taking a Context.
 */
public interface IDataSync {

	/**
	 * 
	 * @param db
	 * @param rows
	 * @return 同步成功的记录数
	 */
	public int sync(SQLiteDatabase db, JSONArray rows);
}
