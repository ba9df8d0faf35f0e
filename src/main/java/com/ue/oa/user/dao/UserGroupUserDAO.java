/*
 * Mirrors user-to-group membership rows, each holding a string ID, a user ID and a group ID, into
 * the G_USERGROUPUSER table. sync first empties the table when the batch is non-empty, then
 * deletes and reinserts each item by ID on the caller's handle. The public save, delete and
 * deleteAll methods open the shared database through DBManager and close it in finally, swallowing
 * errors.
 */
package com.ue.oa.user.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ue.asf.util.JSONHelper;
import com.ue.oa.dao.DBManager;
import com.ue.oa.user.entity.UserGroupUser;
import com.ue.oa.user.sync.IDataSync;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGroupUserDAO implements IDataSync {

	private static String TAG = UserGroupUserDAO.class.getSimpleName();
	private DBManager dbManager;

	public UserGroupUserDAO(Context context) {
		dbManager = DBManager.getInstance(context);
	}

	/**
	 * A non-empty array first removes every row, so the table then holds only this batch; a null
	 * or empty array leaves the table untouched and returns 0. deleteAll opens its own handle
	 * through dbManager rather than using db.
	 */
	@Override
	public int sync(SQLiteDatabase db, JSONArray items) {
		if (items != null && items.length() > 0) {
			deleteAll();
		}
		int count = 0;
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject jsonObj = JSONHelper.getJSONObject(items, i);
			UserGroupUser u = new UserGroupUser();
			u.setId(JSONHelper.getString(jsonObj, "ID"));
			u.setUserId(JSONHelper.getString(jsonObj, "USERID"));
			u.setUserGroupId(JSONHelper.getString(jsonObj, "USERGROUPID"));

			// Deleting by ID before inserting keeps a repeated ID within one batch from producing
			// two rows; failures are logged and skipped.
			try {
				delete(db, u);
				save(db, u);
				count++;
			} catch (Exception e) {
				Log.e(TAG, "G_USERGROUPUSER同步失败: " + u.getId());
			}
		}

		return count;
	}

	public void save(UserGroupUser item) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			save(db, item);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	public void save(SQLiteDatabase db, UserGroupUser item) {
		String sql = "INSERT INTO G_USERGROUPUSER (ID , USERID , USERGROUPID) VALUES(? , ? , ?) ";
		Object[] bindArgs = new Object[] { item.getId(), item.getUserId(), item.getUserGroupId() };
		db.execSQL(sql, bindArgs);

	}

	public void deleteAll() {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			// The "1 = 1" clause matches every row.
			db.delete("G_USERGROUPUSER", "1 = 1", null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	public void delete(UserGroupUser item) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			delete(db, item);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	public void delete(SQLiteDatabase db, UserGroupUser item) {
		db.delete("G_USERGROUPUSER", "ID = ?", new String[] { String.valueOf(item.getId()) });
	}

}
