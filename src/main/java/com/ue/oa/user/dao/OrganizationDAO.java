/*
 * Keeps the local G_ORGANIZE department table in step with the server and reads department lists
 * for tree and search views. sync replaces each incoming department by id, deleting and then
 * inserting on the caller's handle. Each read opens the shared DBManager database with
 * openDatabase(false), maps rows through getItemFromCursor, and closes the database in finally.
 * Every query drops rows whose ROWSTATE is -1 and keeps rows where it is NULL. Most list queries
 * also require STEP to be longer than six characters and PID to differ from '0'.
 */
package com.ue.oa.user.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ue.asf.util.JSONHelper;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.dao.DBManager;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.Organization;
import com.ue.oa.user.sync.IDataSync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.StringHelper;

/**
 * 部门数据访问对象（DAO）
 */
public class OrganizationDAO implements IDataSync {

	private static String TAG = OrganizationDAO.class.getSimpleName();

	private DBManager dbManager;

	public OrganizationDAO(Context context) {
		dbManager = DBManager.getInstance(context);
	}

	@Override
	public int sync(SQLiteDatabase database, JSONArray array) {
		int count = 0;
		// The table is never cleared here, so departments missing from the array stay in place. A
		// null array returns 0.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jObject = JSONHelper.getJSONObject(array, i);

			Organization organization = new Organization();
			organization.setId(JSONHelper.getLong(jObject, "ID"));
			organization.setName(JSONHelper.getString(jObject, "NAME"));
			organization.setStep(JSONHelper.getString(jObject, "STEP"));
			// The defaults passed here are ROWSTATE 1, ITEMINDEX 0, PID "", TYPE -1, and null for
			// MAINUNIT and HAS_PRIVILEGE.
			organization.setRowState(JSONHelper.getInt(jObject, "ROWSTATE", 1));
			organization.setItemIndex(JSONHelper.getInt(jObject, "ITEMINDEX", 0));
			organization.setPid(JSONHelper.getString(jObject, "PID", ""));
			organization.setType(JSONHelper.getInt(jObject, "TYPE", -1));
			organization.setMainunit(JSONHelper.getString(jObject, "MAINUNIT", null));
			organization.setHas_privilege(JSONHelper.getString(jObject, "HAS_PRIVILEGE", null));
			try {
				// Deleting by ID before the insert turns each element into a replace, so an id
				// repeated in the array leaves only its last copy. If the insert throws after the
				// delete succeeded, that department is absent afterwards, and only its id is
				// logged.
				delete(database, organization);
				save(database, organization);
				count++;
			} catch (Exception e) {
				Log.e(TAG, "G_ORGANIZE同步失败: " + organization.getId());
			}
		}
		return count;
	}

	/**
	 * 保存部门
	 * 
	 * @param organization
	 */
	public void save(Organization organization) {
		SQLiteDatabase database = null;
		try {
			database = this.dbManager.openDatabase();
			// This insert writes seven columns on its own connection; TYPE and MAINUNIT are not
			// set by it.
			String sql = "INSERT INTO G_ORGANIZE (ID , NAME , ROWSTATE , STEP , ITEMINDEX , PID, HAS_PRIVILEGE) VALUES(? , ? , ? , ? , ? , ? , ? ) ";
			Object[] args = { organization.getId(), organization.getName(), organization.getRowState(), organization.getStep(), organization.getItemIndex(), organization.getPid(), organization.getHas_privilege() };
			database.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	/**
	 * Used by sync. It writes all nine columns on the given handle and lets exceptions reach the
	 * caller, which is what lets sync count failures.
	 */
	public void save(SQLiteDatabase database, Organization organization) {
		String sql = "INSERT INTO G_ORGANIZE (ID , NAME , ROWSTATE , STEP  , ITEMINDEX , PID, TYPE , MAINUNIT,  HAS_PRIVILEGE) VALUES(? , ? , ? , ? , ? , ? , ? , ? , ? ) ";
		// TYPE -1 means the value was absent and is stored as NULL
		Integer type = organization.getType() == -1 ? null : organization.getType();
		Object[] args = { organization.getId(), organization.getName(), organization.getRowState(), organization.getStep(), organization.getItemIndex(), organization.getPid(), type, organization.getMainunit(), organization.getHas_privilege() };
		database.execSQL(sql, args);
	}

	/**
	 * 删除部门
	 * 
	 * @param organization
	 */
	public void delete(Organization organization) {
		SQLiteDatabase database = null;
		try {
			database = this.dbManager.openDatabase();
			delete(database, organization);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	/**
	 * 删除部门
	 * 
	 * @param database
	 * @param organization
	 */
	public void delete(SQLiteDatabase database, Organization organization) {
		String sql = "ID = ?";
		// The numeric id is bound as a string argument.
		String[] args = { String.valueOf(organization.getId()) };
		database.delete("G_ORGANIZE", sql, args);
	}

	/**
	 * 获取所有部门
	 * 
	 * @return
	 */
	public List<Department> getAll() {
		List<Department> organizations = new ArrayList<Department>();
		// The WHERE clause uses no G_ORGUSER column, so the LEFT JOIN removes no department.
		// DISTINCT collapses the repeat rows the join yields when a department has several member
		// rows.
		String sql = "SELECT DISTINCT O.ID,O.NAME,O.PID , O.HAS_PRIVILEGE FROM G_ORGANIZE O " + "LEFT JOIN G_ORGUSER OU ON OU.ORGANIZEID = O.ID "
				+ "WHERE LENGTH(STEP) > 6 AND (PID != '0' OR PID IS NULL) AND (O.ROWSTATE != -1 OR O.ROWSTATE IS NULL) ";
		if (Feature.FEATURE_FILTER_BY_MAINUNIT && StringHelper.isNotNullAndEmpty(OAApplication.ROOT_DEPT_ID)) {
			// The filter applies only when the feature flag is on and ROOT_DEPT_ID is non-empty.
			// The id is placed in the SQL text as a bare value, so it compares numerically against
			// MAINUNIT.
			sql += "  AND O.MAINUNIT = " + OAApplication.ROOT_DEPT_ID + " ";
		}
		// ORDER BY is appended after the optional MAINUNIT filter so that the clause order stays
		// valid SQL.
		sql += "ORDER BY O.ITEMINDEX ";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = dbManager.openDatabase(false);
			cursor = database.rawQuery(sql, null);
			// No matching rows gives an empty list. After an exception, the list holds whatever
			// rows were read before it.
			while (cursor.moveToNext()) {
				Department organization = this.getItemFromCursor(cursor);
				organizations.add(organization);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return organizations;
	}

	/**
	 * 获取所有有权限的部门
	 * 
	 * @return
	 */
	public List<Department> getQXAll() {
		List<Department> organizations = new ArrayList<Department>();
		// Same filters as getAll, with one addition: HAS_PRIVILEGE must equal 1.
		String sql = "SELECT DISTINCT O.ID,O.NAME,O.PID , O.HAS_PRIVILEGE FROM G_ORGANIZE O " + "LEFT JOIN G_ORGUSER OU ON OU.ORGANIZEID = O.ID "
				+ "WHERE (O.ROWSTATE != -1 OR O.ROWSTATE IS NULL) " + "AND LENGTH(STEP) > 6 AND (PID != '0' OR PID IS NULL)   AND O.HAS_PRIVILEGE = 1 " + "";
		if (Feature.FEATURE_FILTER_BY_MAINUNIT && StringHelper.isNotNullAndEmpty(OAApplication.ROOT_DEPT_ID)) {
			sql += "  AND O.MAINUNIT = " + OAApplication.ROOT_DEPT_ID + " ";
		}
		
		sql += "ORDER BY O.ITEMINDEX ";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = dbManager.openDatabase(false);
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Department organization = this.getItemFromCursor(cursor);
				organizations.add(organization);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return organizations;
	}

	/**
	 * 获取 pid 下的部门
	 * 
	 * @return
	 */
	public List<Department> getAllByPid(String pid) {
		List<Department> organizations = new ArrayList<Department>();
		// The INNER JOIN keeps only departments with at least one G_ORGUSER row. The ROWSTATE test
		// sits in the ON clause, which for an inner join filters the same way as in WHERE. Only
		// TYPE 2 children of pid are returned. Because PID != '0' is also required, a pid of "0"
		// always yields an empty list.
		String sql = "SELECT DISTINCT O.ID,O.NAME,O.PID , O.HAS_PRIVILEGE FROM G_ORGANIZE O " + "INNER JOIN G_ORGUSER OU ON OU.ORGANIZEID = O.ID "
				+ "AND (O.ROWSTATE != -1 OR O.ROWSTATE IS NULL) " + "WHERE LENGTH(STEP) > 6 AND (PID != '0' OR PID IS NULL) AND PID = ? AND TYPE = 2 ORDER BY O.ITEMINDEX ";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = dbManager.openDatabase(false);
			cursor = database.rawQuery(sql, new String[] { pid });
			while (cursor.moveToNext()) {
				Department organization = this.getItemFromCursor(cursor);
				organizations.add(organization);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return organizations;
	}

	/**
	 * 获取 pid 下面的树
	 * 
	 * @return
	 */
	public List<Department> getOrgFatherTree(long pid) {
		List<Department> organizations = new ArrayList<Department>();
		// pid is a long written into the SQL text. Because PID <> 0 is required, pid 0 returns
		// nothing. With a single PID the ordering reduces to ITEMINDEX.
		String sql = "SELECT DISTINCT ID, NAME, PID , HAS_PRIVILEGE FROM G_ORGANIZE WHERE TYPE IN (0,1) AND PID <> 0 AND (ROWSTATE != -1 OR ROWSTATE IS NULL) "
				+ "AND PID =" + pid + " ORDER BY PID,ITEMINDEX";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = dbManager.openDatabase(false);
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Department organization = this.getItemFromCursor(cursor);
				organizations.add(organization);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return organizations;
	}

	@Deprecated
	public Department getOrgRootTree() {
		Department organization = null;
		// The loop keeps overwriting, so if several TYPE 0 or 1 roots match, the last row read
		// wins. No match or an error returns null.
		String sql = "SELECT DISTINCT ID, NAME, PID , HAS_PRIVILEGE FROM G_ORGANIZE WHERE TYPE IN (0,1) AND PID = 0 AND (ROWSTATE != -1 OR ROWSTATE IS NULL) ";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = dbManager.openDatabase(false);
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				organization = this.getItemFromCursor(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return organization;
	}
	/**
	 * 获取根部门
	 * 
	 * @return
	 */
	public Department getRoot() {
		Department organization = null;
		// Unlike getOrgRootTree, any TYPE with PID 0 qualifies. With several matches the last row
		// read is returned, and with none, null.
		String sql = "SELECT DISTINCT ID, NAME, PID , HAS_PRIVILEGE FROM G_ORGANIZE WHERE PID = 0 AND (ROWSTATE != -1 OR ROWSTATE IS NULL) ";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = dbManager.openDatabase(false);
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				organization = this.getItemFromCursor(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return organization;
	}

	/**
	 * Columns are looked up by name, so every query using this must select ID, NAME, PID and
	 * HAS_PRIVILEGE. PID and HAS_PRIVILEGE are read as strings.
	 */
	private Department getItemFromCursor(Cursor cursor) {
		Department organization;
		organization = new Department();
		organization.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		organization.setName(cursor.getString(cursor.getColumnIndex("NAME")));
		organization.setPid(cursor.getString(cursor.getColumnIndex("PID")));
		organization.setHas_privilege(cursor.getString(cursor.getColumnIndex("HAS_PRIVILEGE")));
		return organization;
	}

	/**
	 * 根据 id 查询出部门 在搜索中使用
	 * 
	 * @return
	 */
	public List<Department> getDepartmentById(String id) {
		List<Department> organizations = new ArrayList<Department>();
		// This query has no STEP or PID filter, so top-level departments can be found too. The
		// list has one entry per matching row.
		String sql = "SELECT O.ID,O.NAME,O.PID , O.HAS_PRIVILEGE FROM G_ORGANIZE O " + "WHERE (O.ROWSTATE != -1 OR O.ROWSTATE IS NULL) " + "AND ID = ?";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = dbManager.openDatabase(false);
			cursor = database.rawQuery(sql, new String[] { id });
			while (cursor.moveToNext()) {
				Department organization = this.getItemFromCursor(cursor);
				organizations.add(organization);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return organizations;
	}
}
