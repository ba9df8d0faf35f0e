/*
 * Reads and writes per-dataset sync times in the G_DATA_SYNC table and deletes rows by main unit
 * from a named table. Each public method opens the shared database from DBManager, logs any
 * exception, and closes it in finally.
 */
package com.ue.oa.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ue.oa.dao.DBManager;
import com.ue.oa.user.entity.DataSync;

/**
 * 数据同步记录访问对象
 */
public class DataSyncDAO {
	
	private DBManager dbManager;
	
	public DataSyncDAO(Context context) {
		this.dbManager = DBManager.getInstance(context);
	}
	
	/**
	 * 更新同步数据
	 * @param item
	 */
	public void update(DataSync item) {
		try {
			SQLiteDatabase db = this.dbManager.openDatabase();
			this.update(db, item);
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			this.dbManager.closeDatabase();
		}
	}
	
	/**
	 * 更新同步数据
	 * @param db
	 * @param item
	 */
	private void update(SQLiteDatabase db,DataSync item) {
		ContentValues values = new ContentValues();
		values.put("SYNC_TIME", item.getSyncTime());
		// Only an existing row with this DATA_NAME is changed; no row is inserted when none
		// matches.
		db.update("G_DATA_SYNC", values, "DATA_NAME = ?", new String[]{item.getDataName()});
	}
	
	/**
	 * 根据数据名称获取同步时间
	 * @param dataName
	 * @return
	 */
	public String getSyncTime(String dataName) {
		
		String sql = "SELECT SYNC_TIME FROM G_DATA_SYNC WHERE DATA_NAME = ?" ;		
		String[] strArr	= new String[] {dataName};
		String datetime = "";
		try {
			SQLiteDatabase db = this.dbManager.openDatabase();
			Cursor cursor = db.rawQuery(sql, strArr);
			// If several rows match, the last one read wins; no row or a failure returns an empty
			// string.
			while(cursor.moveToNext()) {
				//获取同步时间
				datetime = cursor.getString(0);
			}
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}finally {
			this.dbManager.closeDatabase();
		}
		return datetime;
	}

	public void deleteDataByMainunit(String mainunit,String table){
		System.out.println(mainunit+"-"+table);
		try {
			SQLiteDatabase db = this.dbManager.openDatabase();
			// The table name is passed straight to delete, and every row whose MAINUNIT equals the
			// given value is removed.
			db.delete(table, "MAINUNIT = ?", new String[]{mainunit});
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			this.dbManager.closeDatabase();
		}
	}
}
