/*
 * Keeps the local U_USER_USED table of people the user has chosen before, with a use count and
 * timestamps. sync and save insert rows stamped with the current time, and updateCount increments
 * the count for a user. Reads build UsedUser objects holding only id, user id and count. The
 * overloads without a database argument open the shared DBManager database, print any exception,
 * and call closeDatabase in finally.
 */
package com.ue.oa.user.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ue.asf.util.JSONHelper;
import com.ue.oa.dao.DBManager;
import com.ue.oa.user.entity.UsedUser;
import com.ue.oa.user.sync.IDataSync;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.DateHelper;

/**
 * 历史使用人员数据访问类
 */
public class UsedUserDAO implements IDataSync {

	private static String TAG = UsedUserDAO.class.getSimpleName();

	private DBManager dbManager;

	public UsedUserDAO(Context context) {
		dbManager = DBManager.getInstance(context);
	}

	@Override
	public int sync(SQLiteDatabase database, JSONArray array) {
		int count = 0;
		// Each element is deleted by ID and then inserted in the non-email form. Both time columns
		// get the time of the sync, not values from the JSON. A failure is logged and left out of
		// the returned count.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jObject = JSONHelper.getJSONObject(array, i);

			UsedUser usedUser = new UsedUser();
			usedUser.setId(JSONHelper.getLong(jObject, "ID"));
			usedUser.setUserId(JSONHelper.getLong(jObject, "USER_ID"));
			usedUser.setUsedCount(JSONHelper.getInt(jObject, "USED_COUNT"));

			try {
				delete(database, usedUser);
				save(database, usedUser , false);
				count++;
			} catch (Exception e) {
				Log.e(TAG, "U_USER_USED同步失败: " + usedUser.getId());
			}
		}
		return count;
	}

	/**
	 * 保存历史使用人员
	 * 
	 * @param usedUser
	 */
	public void save(UsedUser usedUser, boolean isEmail) {
		SQLiteDatabase database = null;
		try {
			database = this.dbManager.openDatabase();
			save(database, usedUser, isEmail);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	/**
	 * 保存历史使用人员
	 * 
	 * @param database
	 * @param usedUser
	 */
	public void save(SQLiteDatabase database, UsedUser usedUser, boolean isEmail) {
		String sql = "";
		Object[] args = null;
		// isEmail selects the insert form. The email form sets IS_MAIL_CONTACTS to 1 and stores
		// NAME and MAIL, while the plain form leaves those three columns unset.
		if (isEmail) {
			sql = "INSERT INTO U_USER_USED (ID , USER_ID , USED_COUNT , LATEST_USED_TIME , CREATE_TIME , IS_MAIL_CONTACTS , NAME , MAIL) VALUES(? , ? , ? , ? , ? , 1 , ? , ?) ";

		} else {
			sql = "INSERT INTO U_USER_USED (ID , USER_ID , USED_COUNT , LATEST_USED_TIME , CREATE_TIME) VALUES(? , ? , ? , ? , ?) ";
		}
		// One formatted timestamp, in the pattern yyyy-MM-dd HH:mm:ss on a 24-hour clock, fills
		// both LATEST_USED_TIME and CREATE_TIME, so a new row has equal values.
		String allTime = DateHelper.format(new Date(new Date().getTime()), "yyyy-MM-dd HH:mm:ss");
		if (isEmail) {
			// The args order must follow the placeholders of the chosen statement: seven values
			// for the email form, five for the plain one.
			args = new Object[] { usedUser.getId(), usedUser.getUserId(), usedUser.getUsedCount(), allTime, allTime, usedUser.getName(), usedUser.getMail() };
		} else {
			args = new Object[] { usedUser.getId(), usedUser.getUserId(), usedUser.getUsedCount(), allTime, allTime };
		}

		database.execSQL(sql, args);
	}

	/**
	 * 删除历史使用人员
	 * 
	 * @param usedUser
	 */
	public void delete(UsedUser usedUser) {
		SQLiteDatabase database = null;
		try {
			database = this.dbManager.openDatabase();
			delete(database, usedUser);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	/**
	 * 删除历史使用人员
	 * 
	 * @param database
	 * @param usedUser
	 */
	public void delete(SQLiteDatabase database, UsedUser usedUser) {
		// Matches the row ID, not USER_ID, so other rows for the same user remain.
		database.delete("U_USER_USED", "ID = ?", new String[] { String.valueOf(usedUser.getId()) });
	}

	/**
	 * 获取所有历史使用人员
	 * 
	 * @return List<UsedUser>
	 */
	public List<UsedUser> getAll() {
		List<UsedUser> list = new ArrayList<UsedUser>();
		// All columns are selected, but only ID, USER_ID and USED_COUNT are read into each object.
		String sql = "SELECT * FROM U_USER_USED";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.dbManager.openDatabase(false);
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				UsedUser e = this.getUsedItemFromCursor(cursor);
				list.add(e);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return list;
	}

	/**
	 * 通过 UserId 获取历史人员记录
	 * 
	 * @return List<UsedUser>
	 */
	public List<UsedUser> getByUserId(long userId) {
		List<UsedUser> list = new ArrayList<UsedUser>();
		// userId is written into the SQL as a number. Every row for that user is returned, which
		// can be more than one since rows are keyed by ID.
		String sql = "SELECT ID , USER_ID ,USED_COUNT FROM U_USER_USED U WHERE U.USER_ID = " + userId;
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.dbManager.openDatabase();
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				UsedUser e = this.getUsedItemFromCursor(cursor);
				list.add(e);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}

		return list;
	}
	
	/**
	 * 根据 Email 寻找历史记录
	 * 
	 * @param mail
	 * @return
	 */
	public List<UsedUser> getByEmail(String mail) {
		List<UsedUser> list = new ArrayList<UsedUser>();
		// The mail is bound as a parameter. Only rows saved in the email form carry a MAIL value.
		String sql = "SELECT ID , USER_ID ,USED_COUNT FROM U_USER_USED U WHERE U.MAIL = ?";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.dbManager.openDatabase();
			cursor = database.rawQuery(sql, new String[] { mail });
			while (cursor.moveToNext()) {
				UsedUser e = this.getUsedItemFromCursor(cursor);
				list.add(e);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}

		return list;
	}

	/**
	 * Any query passed here must return ID, USER_ID and USED_COUNT by these names.
	 */
	private UsedUser getUsedItemFromCursor(Cursor cursor) {
		UsedUser e = null;
		e = new UsedUser();
		e.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		e.setUserId(cursor.getLong(cursor.getColumnIndex("USER_ID")));
		e.setUsedCount(cursor.getInt(cursor.getColumnIndex("USED_COUNT")));
		return e;
	}

	/**
	 * 每次选中之后 都更新选中次数
	 * 
	 * @param usedUser
	 */
	public void updateCount(UsedUser usedUser) {
		SQLiteDatabase database = null;
		try {
			database = this.dbManager.openDatabase();
			// Rows are matched by USER_ID, so every row for that user is bumped, for example a
			// count of 3 becomes 4. If the user has no row, nothing is inserted; the row must
			// exist through save or sync first.
			String sql = "UPDATE U_USER_USED SET USED_COUNT = USED_COUNT + 1 , LATEST_USED_TIME = ? WHERE USER_ID = ?";
			String allTime = DateHelper.format(new Date(new Date().getTime()), "yyyy-MM-dd HH:mm:ss");
			Object[] args = { allTime, usedUser.getUserId() };
			database.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}
}
