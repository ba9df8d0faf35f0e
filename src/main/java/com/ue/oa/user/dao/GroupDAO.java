/*
 * Stores user groups in G_USERGROUP and group memberships in G_USERGROUPUSER, and supplies the
 * group list as Department objects. Server rows arrive through sync, which works inside a database
 * the caller has opened. The public single-item methods instead open the DBManager database
 * themselves, log failures and close it in finally. The private overloads taking a SQLiteDatabase
 * share the SQL between both paths and leave opening and closing to their callers.
 */
package com.ue.oa.user.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ue.asf.ID;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.dao.DBManager;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.Group;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.sync.IDataSync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.StringHelper;

public class GroupDAO implements IDataSync {
	
	private static String TAG = GroupDAO.class.getSimpleName();
	
	private DBManager dbManager;
	
	public GroupDAO(Context context) {
		this.dbManager = DBManager.getInstance(context);
	}

	
	/**
	 * 保存用户分组
	 * @param name 分组名称
	 */
	public void saveGroup(String name) {
		try {
			SQLiteDatabase db = this.dbManager.openDatabase();
			// A group made here gets a fresh generated id and a PID of 0; ROWSTATE, ITEMINDEX and
			// the unit columns are left to the table's defaults.
			String sql = "INSERT INTO G_USERGROUP( ID , NAME , PID) VALUES(? , ? , 0)" ;
			Object[] args = new Object[]{ID.get16bID(), name} ;
			db.execSQL(sql, args);
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			this.dbManager.closeDatabase();
		}
	}
	
	@Override
	public int sync(SQLiteDatabase db, JSONArray items) {
		JSONObject object;
		int counter = 0;
		// A null array is treated as empty and returns 0. Each item is written by deleting any row
		// with its ID and inserting it again, so a repeated ID replaces the old row; a failure on
		// one item is logged and skipped, and only items that succeed are counted.
		for(int i=0; items!=null && i<items.length(); i++) {
			object = JSONHelper.getJSONObject(items, i);
			Group item = new Group();
			// Missing PID and NAME become empty strings, ITEMINDEX defaults to 0, and the main
			// unit, creator and organization fields default to null.
			item.setId(JSONHelper.getLong(object, "ID"));
			item.setPid(JSONHelper.getString(object, "PID", ""));
			item.setName(JSONHelper.getString(object, "NAME", ""));
			item.setRowState(JSONHelper.getInt(object, "ROWSTATE"));
			item.setItemIndex(JSONHelper.getInt(object, "ITEMINDEX", 0));
			item.setMainunit(JSONHelper.getString(object, "MAINUNIT", null));
			item.setCreateUser(JSONHelper.getString(object, "CREATEUSER", null));
			item.setOrganizeId(JSONHelper.getString(object, "ORGANIZEID", null));
			try {
				this.deleteGroup(db, item);
				this.saveGroup(db, item);
				counter ++;
			}catch(Exception e) {
				Log.e(TAG, "G_USERGROUP同步失败: "+item.getId());
			}
		}
		return counter;
	}
	
	public void saveGroup(Group item) {
		try {
			SQLiteDatabase db = this.dbManager.openDatabase();
			this.saveGroup(db, item);
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			this.dbManager.closeDatabase();
		}
	}
	
	private void saveGroup(SQLiteDatabase db,Group item) {
		String sql = "INSERT INTO G_USERGROUP( ID , NAME , PID , ROWSTATE , ITEMINDEX , MAINUNIT , CREATEUSER , ORGANIZEID ) VALUES(? , ? , ? , ? , ? , ? , ? , ?)" ;
		Object[] args = new Object[]{item.getId(), item.getName(), item.getPid()
				,item.getRowState(), item.getItemIndex(), item.getMainunit()
				,item.getCreateUser(),item.getOrganizeId()} ;
		db.execSQL(sql, args);
	}
	
	public void deleteGroup(Group item) {
		try {
			SQLiteDatabase db = this.dbManager.openDatabase();
			this.deleteGroup(db, item);
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			this.dbManager.closeDatabase();
		}
	}
	
	private void deleteGroup(SQLiteDatabase db,Group item) {
		// Removes the group row only; its memberships in G_USERGROUPUSER stay, unlike in
		// deleteGroupCascade.
		db.delete("G_USERGROUP", "ID = ?", new String[]{String.valueOf(item.getId())});
	}
	
	/**
	 * 保存用户和分组关系
	 * @param user
	 * @param groupid
	 */
	public void saveGroupUser(User user,long groupid) {
		String sqlUsedGroup = "INSERT INTO G_USERGROUPUSER(ID , USERID , USERGROUPID) values(? , ? , ?)";
		try {
			SQLiteDatabase db = this.dbManager.openDatabase();
			// Each membership row gets a new generated id, and nothing here checks whether the
			// same user and group pair already exists.
			Object[] args = new Object[]{ID.get16bID(), user.getId(),
					groupid};

			db.execSQL(sqlUsedGroup, args);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			this.dbManager.closeDatabase();
		}
	}

	
	/**
	 * 删除用户和分组关系
	 * @param user
	 * @param groupid
	 */
	public void deleteGroupUser(User user,long groupid) {
		// Removes every membership row for this user and group pair, whatever its row id.
		String sqlUsedGroup = "DELETE FROM G_USERGROUPUSER WHERE USERID = ? AND USERGROUPID = ?";
		try {
			SQLiteDatabase db = this.dbManager.openDatabase();
			
			Object[] args = new Object[]{user.getId(),
					groupid};

			db.execSQL(sqlUsedGroup, args);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			this.dbManager.closeDatabase();
		}
	}
	
	//删除项目分组和用户
	public void deleteGroupCascade(Department group) {
		String sqlDeleteUG = "DELETE FROM G_USERGROUPUSER WHERE USERGROUPID = ? ";
		String sqlDeleteU = "DELETE FROM G_USERGROUP WHERE ID = ? ";
		try {
			SQLiteDatabase db = this.dbManager.openDatabase();
			
			Object[] args = new Object[]{group.getId()};
			// Memberships are deleted before the group row, both matched by the Department's id.
			db.execSQL(sqlDeleteUG, args);
			db.execSQL(sqlDeleteU, args);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			this.dbManager.closeDatabase();
		}
		
	} 
	
	/**
	 * 获取所有群组对象
	 * @return
	 */
	public List<Department> getAll() {
		List<Department> items = new ArrayList<Department>();
		
		String sql = "";
		// With the main unit feature and a root department id, the query returns active groups
		// (ROWSTATE 1 or null) of that organization, this user's own groups there with any
		// ROWSTATE above -1, and active groups with no organization; otherwise it returns only
		// active groups.
		if (Feature.FEATURE_MAINUNIT && StringHelper.isNotNullAndEmpty(OAApplication.ROOT_DEPT_ID)) {
			//按照org id过滤数据,因为对应主单位
			sql += "SELECT DISTINCT ID,NAME,ROWSTATE FROM G_USERGROUP WHERE " +
			"(ORGANIZEID = "+OAApplication.ROOT_DEPT_ID
			+" AND (ROWSTATE = 1 OR ROWSTATE IS NULL)) "+
			"OR ( ORGANIZEID = "+OAApplication.ROOT_DEPT_ID+" AND CREATEUSER = "+ASFApplication.USER_ID
			+ " AND (ROWSTATE > -1 OR ROWSTATE IS NULL))  " +
			"OR (ORGANIZEID IS NULL  AND (ROWSTATE =1 OR ROWSTATE IS NULL)) "+
			"ORDER BY ITEMINDEX ";
		}
		else {
			sql = "SELECT DISTINCT ID,NAME,ROWSTATE FROM G_USERGROUP WHERE ROWSTATE = 1"
					+" OR ROWSTATE IS NULL ORDER BY ITEMINDEX ";
		}
		
		try {
			SQLiteDatabase db = this.dbManager.openDatabase(false);
			
			Cursor cursor = db.rawQuery(sql,null);
			// Each row becomes a Department holding only its id, name and row state; on failure
			// the list holds whatever rows were read before it.
			while(cursor.moveToNext()) {
				//获取ItemModel
				Department item = this.getItemFromCursor(cursor);
				items.add(item);
			}
			cursor.close();
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			this.dbManager.closeDatabase();
		}
		
		return items;
	}
	
	private Department getItemFromCursor(Cursor cursor) {
		Department item = new Department();
		item.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		item.setName(cursor.getString(cursor.getColumnIndex("NAME")));
		item.setRowState(cursor.getInt(cursor.getColumnIndex("ROWSTATE")));
		return item;
	}
}
