/*
 * Keeps user records in the G_USERINFO table of a local SQLite database reached through DBManager,
 * and reads them back joined with organization, group and usage tables. sync turns each JSON item
 * into a User, takes the name spelling fields from the JSON or computes them from the name, then
 * deletes and reinserts the row by ID on the caller's database handle. Public write methods open
 * the shared database, hand the handle to a private overload and close it in finally. Query
 * methods build SELECT text and pass it to getAll, which maps each row through getItemFromCursor.
 */
package com.ue.oa.user.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ue.asf.util.JSONHelper;
import com.ue.oa.dao.DBManager;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.sync.IDataSync;
import com.ue.oa.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Value;
import xsf.util.StringHelper;

public class UserDAO implements IDataSync {

	/**
	 * Shared manager; each public method pairs openDatabase with closeDatabase in finally.
	 */
	private DBManager dbManager;
	private static String TAG = UserDAO.class.getSimpleName();

	public UserDAO(Context context) {
		dbManager = DBManager.getInstance(context);
	}

	/**
	 * Returns how many items were written; a null array gives 0, and a row whose delete or insert
	 * throws is logged by ID, skipped and not counted.
	 */
	@Override
	public int sync(SQLiteDatabase db, JSONArray items) {
		int count = 0;
		PinyinUtil pinyinUtil = PinyinUtil.getInstance();
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject jsonObj = JSONHelper.getJSONObject(items, i);
			// Stays 0 if reading ISONLINE throws; the exception is printed and the item is still
			// stored.
			int isOnline = 0;
			try {
				isOnline = Value.getInt(JSONHelper.getString(jsonObj, "ISONLINE"), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			User u = new User();
			u.setId(JSONHelper.getLong(jsonObj, "ID"));
			u.setName(JSONHelper.getString(jsonObj, "NAME", ""));
			u.setMobile(JSONHelper.getString(jsonObj, "MOBILE", ""));
			u.setIsOnline(isOnline);
			u.setRowState(JSONHelper.getString(jsonObj, "ROWSTATE", null));
			u.setShortNumber(JSONHelper.getString(jsonObj, "SHORTNUMBER", ""));
			u.setFixedPhone(JSONHelper.getString(jsonObj, "COMPANYTELEPHONE", ""));
			u.setEmail(JSONHelper.getString(jsonObj, "MAIL", ""));
			u.setItemIndex(JSONHelper.getInt(jsonObj, "ITEMINDEX", 0));
			u.setMainunit(JSONHelper.getString(jsonObj, "MAINUNIT", null));
			u.setHas_privilege(JSONHelper.getString(jsonObj, "HAS_PRIVILEGE", null));
			String nameSpellIndex = JSONHelper.getString(jsonObj, "NAMESPELLINDEX", "");
			String nameFirstSpellings = JSONHelper.getString(jsonObj, "NAMESPELLINDEXABBR", "");
			// toPinyin runs only when at least one spelling field is empty. For example,
			// NAMESPELLINDEX "abc" with an empty NAMESPELLINDEXABBR keeps "abc" as the full index
			// and takes the abbreviation from getFirstPinyin of the computed item.
			PinyinUtil.PinyinItem pinyin = new PinyinUtil.PinyinItem();
			if (StringHelper.isNullOrEmpty(nameSpellIndex) || StringHelper.isNullOrEmpty(nameFirstSpellings)) {
				pinyin = pinyinUtil.toPinyin(u.getName(), false);
			}

			if (StringHelper.isNotNullAndEmpty(nameSpellIndex)) {
				u.setNameSpellIndex(nameSpellIndex);
			} else {
				u.setNameSpellIndex(pinyin.getFullPinyin());
			}
			if (StringHelper.isNotNullAndEmpty(nameFirstSpellings)) {
				u.setNameFirstSpellings(nameFirstSpellings);
			} else {
				u.setNameFirstSpellings(pinyin.getFirstPinyin());
			}

			// Delete then insert by ID replaces any existing row; both run on the caller's handle,
			// so nothing is opened or closed here.
			try {
				delete(db, u.getId());
				save(db, u);
				count++;
			} catch (Exception e) {
				Log.e(TAG, "G_USERINFO同步失败: " + u.getId());
			}
		}

		return count;
	}

	/**
	 * Errors are printed and swallowed, so the caller cannot tell whether the insert happened.
	 */
	public void save(User item) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			save(db, item);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	/**
	 * bindArgs must follow the column list order: NAMESPELLINDEXABBR takes the first spellings,
	 * NAMESPELLINDEX the full spell index, COMPANYTELEPHONE the fixed phone and MAIL the email.
	 */
	private void save(SQLiteDatabase db, User item) {
		String sql = "INSERT INTO G_USERINFO (ID , NAME , MOBILE , ISONLINE , NAMESPELLINDEXABBR , NAMESPELLINDEX , SHORTNUMBER , ROWSTATE , COMPANYTELEPHONE , ITEMINDEX , MAINUNIT , HAS_PRIVILEGE , MAIL) VALUES( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? ) ";
		Object[] bindArgs = new Object[] { item.getId(), item.getName(), item.getMobile(), item.getIsOnline(), item.getNameFirstSpellings(), item.getNameSpellIndex(),
				item.getShortNumber(), item.getRowState(), item.getFixedPhone(), item.getItemIndex(), item.getMainunit(), item.getHas_privilege(), item.getEmail() };
		db.execSQL(sql, bindArgs);
	}

	/**
	 * The ID is bound as a string; exceptions are printed, not thrown.
	 */
	public void updateMobileById(String mobile, String id) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "UPDATE G_USERINFO SET MOBILE = ? WHERE ID = ?";
			Object[] bindArgs = new Object[] { mobile, id };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	public void updateShortNumber(User item) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			updateShortNumber(db, item);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	/**
	 * Only SHORTNUMBER changes; the caller supplies the open handle.
	 */
	private void updateShortNumber(SQLiteDatabase db, User item) {
		String sql = "UPDATE G_USERINFO SET SHORTNUMBER = ? WHERE ID = ?";
		Object[] bindArgs = new Object[] { item.getShortNumber(), item.getId() };
		db.execSQL(sql, bindArgs);
	}

	/**
	 * No organization join, so PID, ORGANIZE_NAME and ORGANIZE_ID are constant 0 columns that let
	 * getItemFromCursor find them. Returns the first match, or null when none matches or the query
	 * fails.
	 */
	public User getUserById(long id) {
		String sql = "SELECT U.ID ";
		sql += " , U.NAME ";
		sql += " , U.MOBILE ";
		sql += " , U.ISONLINE ";
		sql += " , U.NAMESPELLINDEXABBR ";
		sql += " , U.NAMESPELLINDEX ";
		sql += " , U.SHORTNUMBER ";
		sql += " ,  0 AS PID ";
		sql += " , 0 AS ORGANIZE_NAME ";
		sql += " , 0 AS ORGANIZE_ID ";
		sql += " , U.COMPANYTELEPHONE ";
		sql += " , U.MAIL ";
		sql += " , U.HAS_PRIVILEGE ";

		sql += "FROM G_USERINFO U ";
		// The unqualified ID is U.ID, since G_USERINFO is the only table.
		sql += "WHERE ID = ?";
		String[] selectArgs = { String.valueOf(id) };
		List<User> items = getAll(sql, selectArgs);
		User item = null;
		if (items.size() > 0) {
			item = items.get(0);
		}

		return item;
	}

	/**
	 * Rows with ROWSTATE -1 in either the user or organization table are excluded, while NULL
	 * counts as live. A user in several organizations appears once per organization, ordered by
	 * organization then member ITEMINDEX, with PID and ORGANIZE_ID both holding the organization
	 * ID.
	 */
	public List<User> getAllUserByMainunit(String mainunit) {
		String sqlOrganization = "SELECT U.ID "
				+ " , U.NAME "
				+ " , U.MOBILE "
				+ " , U.ISONLINE "
				+ " , U.NAMESPELLINDEXABBR "
				+ " , U.NAMESPELLINDEX "
				+ " , U.SHORTNUMBER "
				+ " ,  O.ID AS PID "
				+ " , O.NAME AS ORGANIZE_NAME "
				+ " , O.ID AS ORGANIZE_ID " + " ,U.COMPANYTELEPHONE"
				+ " , U.MAIL" + " , U.HAS_PRIVILEGE"
				+ " FROM G_ORGUSER OU "
				+ " INNER JOIN G_USERINFO U ON U.ID = OU.USERINFOID AND (U.ROWSTATE != -1 OR U.ROWSTATE IS NULL) "
				+ " INNER JOIN G_ORGANIZE O ON O.ID = OU.ORGANIZEID AND (O.ROWSTATE != -1 OR O.ROWSTATE IS NULL) "
				+ " WHERE U.MAINUNIT = ? " + " ORDER BY O.ITEMINDEX , OU.ITEMINDEX ";
		String[] selectArgs = { mainunit };
		return getAll(sqlOrganization, selectArgs);
	}

	/**
	 * DISTINCT compares whole rows, so a user in two organizations still yields two rows because
	 * the organization columns differ.
	 */
	public List<User> getAllUser() {
		String sqlOrganization = "SELECT DISTINCT U.ID "
				+ " , U.NAME "
				+ " , U.MOBILE "
				+ " , U.ISONLINE "
				+ " , U.NAMESPELLINDEXABBR "
				+ " , U.NAMESPELLINDEX "
				+ " , U.SHORTNUMBER "
				+ " ,  O.ID AS PID "
				+ " , O.NAME AS ORGANIZE_NAME "
				+ " , O.ID AS ORGANIZE_ID " + " ,U.COMPANYTELEPHONE"
				+ " , U.MAIL" + " , U.HAS_PRIVILEGE"
				+ " FROM G_ORGUSER OU "
				+ " INNER JOIN G_USERINFO U ON U.ID = OU.USERINFOID AND (U.ROWSTATE != -1 OR U.ROWSTATE IS NULL) "
				+ " INNER JOIN G_ORGANIZE O ON O.ID = OU.ORGANIZEID AND (O.ROWSTATE != -1 OR O.ROWSTATE IS NULL) " + " ORDER BY O.ITEMINDEX , OU.ITEMINDEX ";
		return getAll(sqlOrganization);
	}

	/**
	 * Same join as getAllUser without DISTINCT, limited to users whose HAS_PRIVILEGE is 1.
	 */
	public List<User> getQXAllUser() {
		String sqlOrganization = "SELECT U.ID "
				+ " , U.NAME "
				+ " , U.MOBILE "
				+ " , U.ISONLINE "
				+ " , U.NAMESPELLINDEXABBR "
				+ " , U.NAMESPELLINDEX "
				+ " , U.SHORTNUMBER "
				+ " ,  O.ID AS PID "
				+ " , O.NAME AS ORGANIZE_NAME "
				+ " , O.ID AS ORGANIZE_ID " + " ,U.COMPANYTELEPHONE"
				+ " , U.MAIL" + " , U.HAS_PRIVILEGE"
				+ " FROM G_ORGUSER OU "
				+ " INNER JOIN G_USERINFO U ON U.ID = OU.USERINFOID AND (U.ROWSTATE != -1 OR U.ROWSTATE IS NULL) AND U.HAS_PRIVILEGE = 1 "
				+ " INNER JOIN G_ORGANIZE O ON O.ID = OU.ORGANIZEID AND (O.ROWSTATE != -1 OR O.ROWSTATE IS NULL) " + " ORDER BY O.ITEMINDEX , OU.ITEMINDEX ";
		return getAll(sqlOrganization);
	}

	/**
	 * The value "three" selects the query filtered to organizations with TYPE above 2, which
	 * reports the organization's own PID as PID. Any other value selects the unfiltered one, where
	 * PID is the organization ID. A null type throws NullPointerException at equals.
	 */
	public List<User> getLevelUsers(String type) {
		String sql = "SELECT U.ID "
				+ " , U.NAME "
				+ " , U.MOBILE "
				+ " , U.ISONLINE "
				+ " , U.NAMESPELLINDEXABBR "
				+ " , U.NAMESPELLINDEX "
				+ " , U.SHORTNUMBER "
				+ " ,  O.ID AS PID "
				+ " , O.NAME AS ORGANIZE_NAME "
				+ " , O.ID AS ORGANIZE_ID " + " ,U.COMPANYTELEPHONE"
				+ " , U.MAIL" + " , U.HAS_PRIVILEGE"
				+ " FROM G_ORGUSER OU "
				+ " INNER JOIN G_USERINFO U ON U.ID = OU.USERINFOID AND (U.ROWSTATE != -1 OR U.ROWSTATE IS NULL) "
				+ " INNER JOIN G_ORGANIZE O ON O.ID = OU.ORGANIZEID AND (O.ROWSTATE != -1 OR O.ROWSTATE IS NULL) " + " ORDER BY O.ITEMINDEX , OU.ITEMINDEX ";

		String sqlOrganization = "SELECT U.ID "
				+ " , U.NAME "
				+ " , U.MOBILE "
				+ " , U.ISONLINE "
				+ " , U.NAMESPELLINDEXABBR "
				+ " , U.NAMESPELLINDEX "
				+ " , U.SHORTNUMBER "
				+ " ,  O.PID AS PID "
				+ " , O.NAME AS ORGANIZE_NAME "
				+ " , O.ID AS ORGANIZE_ID " + " ,U.COMPANYTELEPHONE"
				+ " , U.MAIL" + " , U.HAS_PRIVILEGE"
				+ " FROM G_ORGUSER OU "
				+ " INNER JOIN G_USERINFO U ON U.ID = OU.USERINFOID AND (U.ROWSTATE != -1 OR U.ROWSTATE IS NULL) "
				+ " INNER JOIN G_ORGANIZE O ON O.ID = OU.ORGANIZEID AND (O.ROWSTATE != -1 OR O.ROWSTATE IS NULL) " + "\tAND O.TYPE > 2 "
				+ " ORDER BY O.ITEMINDEX , OU.ITEMINDEX ";
		return getAll(type.equals("three") ? sqlOrganization : sql);
	}

	/**
	 * Reads the organization whose ID is u's organizeId and rewrites u in place: pid becomes that
	 * organization's ID, type its TYPE and organizeId its PID. For example, organizeId 5 with
	 * organization 5 having PID 2 gives pid 5 and organizeId 2. With no match or an error, u comes
	 * back unchanged.
	 */
	public User getUserOrg(User u) {
		String sql = "SELECT ID, TYPE , PID FROM G_ORGANIZE WHERE ID = ?";
		String[] selectArgs = { new StringBuilder(String.valueOf(u.getOrganizeId())).toString() };

		try {
			SQLiteDatabase db = dbManager.openDatabase();
			Cursor cursor = db.rawQuery(sql, selectArgs);
			while (cursor.moveToNext()) {
				u = getMyItemFromCursor(cursor, u);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return u;
	}

	public List<User> getGroupUser() {
		String sql = getGroupUserSql(null);

		return getAll(sql);
	}

	/**
	 * The condition is spliced in before ORDER BY, so it must begin with WHERE and end with a
	 * space; null adds nothing. PID carries the group ID, and the G_ORGUSER join has no ROWSTATE
	 * filter, so a user in several organizations repeats within a group.
	 */
	private String getGroupUserSql(String condition) {
		String sqlGroup = "SELECT U.ID ";
		sqlGroup += ", U.NAME";
		sqlGroup += " , U.MOBILE ";
		sqlGroup += " , U.ISONLINE ";
		sqlGroup += " , U.NAMESPELLINDEXABBR ";
		sqlGroup += " , U.NAMESPELLINDEX ";
		sqlGroup += " , U.SHORTNUMBER ";
		sqlGroup += " , G.ID AS PID ";
		sqlGroup += " , O.NAME AS ORGANIZE_NAME ";
		sqlGroup += " , O.ID AS ORGANIZE_ID ";
		sqlGroup += " ,U.COMPANYTELEPHONE ";
		sqlGroup += " , U.MAIL";
		sqlGroup += ", U.HAS_PRIVILEGE ";

		sqlGroup += "FROM G_USERGROUPUSER UGU ";
		sqlGroup += "INNER JOIN G_USERINFO U ON U.ID = UGU.USERID AND (U.ROWSTATE != -1 OR U.ROWSTATE IS NULL)  ";
		sqlGroup += "INNER JOIN G_USERGROUP G ON G.ID = UGU.USERGROUPID AND (G.ROWSTATE != -1 OR G.ROWSTATE IS NULL) ";

		sqlGroup += "INNER JOIN G_ORGUSER OU ON OU.USERINFOID = U.ID ";
		sqlGroup += "INNER JOIN G_ORGANIZE O ON O.ID = OU.ORGANIZEID AND (O.ROWSTATE != -1 OR O.ROWSTATE IS NULL) ";

		sqlGroup += condition == null ? "" : condition;
		sqlGroup += "ORDER BY G.ITEMINDEX , U.ITEMINDEX ";

		return sqlGroup;
	}

	public List<User> getGroupUserByGroupId(long groupId) {
		// Unqualified USERGROUPID resolves to the UGU membership column.
		String condition = "WHERE USERGROUPID = ? ";
		String sqlGroup = getGroupUserSql(condition);
		String[] selectArgs = { String.valueOf(groupId) };

		return getAll(sqlGroup, selectArgs);
	}

	/**
	 * Usage rows not flagged as mail contacts, most used first. MAIL comes from the usage row
	 * rather than the user row, PID is constant 0, and no ROWSTATE filter applies.
	 */
	public List<User> getFrequentUser() {
		String sqlFrequent = "SELECT U.ID , U.NAME, U.MOBILE , U.ISONLINE , U.NAMESPELLINDEXABBR , U.NAMESPELLINDEX , U.SHORTNUMBER , 0 AS PID ";
		sqlFrequent += " , O.NAME AS ORGANIZE_NAME  , O.ID AS ORGANIZE_ID ";
		sqlFrequent += " ,U.COMPANYTELEPHONE, D.MAIL, U.HAS_PRIVILEGE ";
		sqlFrequent += "FROM U_USER_USED D ";
		sqlFrequent += "INNER JOIN G_USERINFO U ON D.USER_ID = U.ID ";
		sqlFrequent += "INNER JOIN G_ORGUSER G ON U.ID = G.USERINFOID ";
		sqlFrequent += "INNER JOIN G_ORGANIZE O ON G.ORGANIZEID = O.ID ";
		sqlFrequent += "WHERE D.IS_MAIL_CONTACTS = 0 ";
		sqlFrequent += "ORDER BY D.USED_COUNT DESC ";

		return getAll(sqlFrequent);
	}

	/**
	 * Mail-only contacts are not joined to users, so the other columns are filled with empty or
	 * zero literals that getItemFromCursor still expects; ID is the usage row's own.
	 */
	public List<User> getFrequentEmailUser() {
		String sqlFrequent = "SELECT ID, D.NAME, '' AS MOBILE, 0 AS ISONLINE, 0 AS PID, '' AS NAMESPELLINDEXABBR, '' AS NAMESPELLINDEX , '' AS ORGANIZE_NAME, '' AS ORGANIZE_ID, '' AS SHORTNUMBER , '' AS COMPANYTELEPHONE, D.MAIL, '' AS HAS_PRIVILEGE ";
		sqlFrequent += "FROM U_USER_USED D ";
		sqlFrequent += "WHERE D.IS_MAIL_CONTACTS = 1 ";
		sqlFrequent += "ORDER BY D.USED_COUNT DESC ";

		return getAll(sqlFrequent);
	}

	public List<User> getAll(String sql) {
		return getAll(sql, null);
	}

	/**
	 * A null bindArgs means the SQL has no placeholders. Any exception yields the rows mapped so
	 * far, which is an empty list when the query itself fails.
	 */
	public List<User> getAll(String sql, String[] bindArgs) {
		List<User> items = new ArrayList<User>();
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			Cursor cursor = db.rawQuery(sql, bindArgs);
			while (cursor.moveToNext()) {
				User item = getItemFromCursor(cursor);
				items.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}

		return items;
	}

	/**
	 * Every query given to getAll must return all of these column names, including the aliases
	 * PID, ORGANIZE_NAME and ORGANIZE_ID.
	 */
	private User getItemFromCursor(Cursor cursor) {
		User item = new User(cursor.getLong(cursor.getColumnIndex("ID")), cursor.getString(cursor.getColumnIndex("NAME")));
		item.setMobile(cursor.getString(cursor.getColumnIndex("MOBILE")));
		item.setIsOnline(cursor.getInt(cursor.getColumnIndex("ISONLINE")));
		item.setPid(cursor.getLong(cursor.getColumnIndex("PID")));
		item.setNameFirstSpellings(cursor.getString(cursor.getColumnIndex("NAMESPELLINDEXABBR")));
		item.setNameSpellIndex(cursor.getString(cursor.getColumnIndex("NAMESPELLINDEX")));
		item.setOrganizeName(cursor.getString(cursor.getColumnIndex("ORGANIZE_NAME")));
		item.setOrganizeId(cursor.getLong(cursor.getColumnIndex("ORGANIZE_ID")));
		item.setShortNumber(cursor.getString(cursor.getColumnIndex("SHORTNUMBER")));
		item.setFixedPhone(cursor.getString(cursor.getColumnIndex("COMPANYTELEPHONE")));
		item.setEmail(cursor.getString(cursor.getColumnIndex("MAIL")));
		item.setHas_privilege(cursor.getString(cursor.getColumnIndex("HAS_PRIVILEGE")));
		return item;
	}

	/**
	 * Reads a G_ORGANIZE row and maps it onto u, putting the organization's ID into pid and its
	 * parent PID into organizeId.
	 */
	private User getMyItemFromCursor(Cursor cursor, User u) {
		u.setPid(cursor.getLong(cursor.getColumnIndex("ID")));
		u.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
		u.setOrganizeId(cursor.getLong(cursor.getColumnIndex("PID")));
		return u;
	}

	/**
	 * Errors are printed and swallowed; deleting an absent ID changes nothing.
	 */
	public void delete(long id) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			delete(db, id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	private void delete(SQLiteDatabase db, long id) {
		db.delete("G_USERINFO", "ID = ?", new String[] { String.valueOf(id) });
	}

	public List<User> getUsersByDepartmentId(String id) {
		String sql = "";
		return getAll(sql);
	}
}
