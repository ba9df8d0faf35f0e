/*
 * Mirrors the server's person-to-department relations into the local G_ORGUSER table. sync clears
 * the table when the incoming JSON array has entries, then inserts one row per element on the
 * caller's database handle and returns how many inserts succeeded. The overloads without a
 * database argument get the handle from the shared DBManager, delegate to the overloads that take
 * a handle, and call closeDatabase in finally.
 */
package com.ue.oa.user.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ue.asf.util.JSONHelper;
import com.ue.oa.dao.DBManager;
import com.ue.oa.user.entity.OrgUser;
import com.ue.oa.user.sync.IDataSync;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Value;

/**
 * 人员部门关系数据访问对象
 */
public class OrgUserDAO implements IDataSync {

	private static String TAG = OrgUserDAO.class.getSimpleName();

	private DBManager dbManager;

	public OrgUserDAO(Context context) {
		dbManager = DBManager.getInstance(context);
	}

	@Override
	public int sync(SQLiteDatabase database, JSONArray array) {
		int count = 0;
		try {
			// The table is cleared only when the array has entries, so a null or empty array keeps
			// the existing rows. If deleteAll throws, the error is printed and the inserts still
			// run.
			if (array != null && array.length() > 0) {
				this.deleteAll(database);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The null check is part of the loop condition, so a null array skips the loop and sync
		// returns 0.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jObject = JSONHelper.getJSONObject(array, i);
			OrgUser orgUser = new OrgUser();
			orgUser.setId(JSONHelper.getString(jObject, "ID"));
			orgUser.setUserInfoId(JSONHelper.getLong(jObject, "USERINFOID"));
			orgUser.setOrganizeId(JSONHelper.getLong(jObject, "ORGANIZEID"));
			// The defaults passed here are ISMAINDEPT 1, ITEMINDEX 0 and MAINUNIT null.
			orgUser.setIsMainDept(JSONHelper.getInt(jObject, "ISMAINDEPT", 1));
			orgUser.setItemIndex(JSONHelper.getInt(jObject, "ITEMINDEX", 0));
			orgUser.setMainunit(JSONHelper.getString(jObject, "MAINUNIT", null));
			try {
				save(database, orgUser);
				count++;
			} catch (Exception e) {
				// A failed insert is logged and skipped, so count holds only stored rows: five
				// elements with one failure return 4.
				Log.e(TAG, "G_ORGUSER同步失败: " + orgUser.getId() + "," + e.getMessage());
			}
		}
		return count;
	}

	/**
	 * 保存人员部门关系
	 * 
	 * @param orgUser
	 */
	public void save(OrgUser orgUser) {
		SQLiteDatabase database = null;
		try {
			database = this.dbManager.openDatabase();
			save(database, orgUser);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closeDatabase runs even when openDatabase or the insert throws. The exception is
			// printed and not rethrown, so the caller cannot tell that the save failed.
			dbManager.closeDatabase();
		}
	}

	/**
	 * 保存人员部门关系
	 * 
	 * @param database
	 * @param orgUser
	 */
	public void save(SQLiteDatabase database, OrgUser orgUser) {
		// VERSION is the literal 1, so the six placeholders must match the six values in args, in
		// the same order.
		String sql = "INSERT INTO G_ORGUSER (ID , USERINFOID , ORGANIZEID , VERSION , ISMAINDEPT , ITEMINDEX , MAINUNIT) VALUES(? , ? , ? , 1 , ? , ? , ?) ";
		Object[] args = { orgUser.getId(), orgUser.getUserInfoId(), orgUser.getOrganizeId(), orgUser.getIsMainDept(), orgUser.getItemIndex(), orgUser.getMainunit() };
		database.execSQL(sql, args);
	}

	/**
	 * 删除人员部门关系
	 * 
	 * @param orgUser
	 */
	public void delete(OrgUser orgUser) {
		SQLiteDatabase database = null;
		try {
			database = this.dbManager.openDatabase();
			delete(database, orgUser);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	/**
	 * 删除人员部门关系
	 * 
	 * @param database
	 * @param orgUser
	 */
	public void delete(SQLiteDatabase database, OrgUser orgUser) {
		// Rows are matched by the user and department pair, not by ID. Both ids are turned into
		// strings by Value.getString before they are bound.
		database.delete("G_ORGUSER", "USERINFOID = ? AND ORGANIZEID =  ?", new String[] { Value.getString(orgUser.getUserInfoId()), Value.getString(orgUser.getOrganizeId()) });
	}

	/**
	 * 删除所有人员部门对应关系
	 * 
	 * @param database
	 */
	public void deleteAll(SQLiteDatabase database) {
		// An empty where clause with no arguments matches every row, so the whole table is
		// emptied.
		database.delete("G_ORGUSER", "", new String[] {});
	}

}
