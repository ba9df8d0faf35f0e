/*
 * Stores XForm records (ID, TEMPLATE, HASH) in the G_FORM table through the shared DBManager. Each
 * public method opens the database, runs one statement and calls closeDatabase in a finally block,
 * so the close runs even when the statement throws. All reads go through get(sql, args), which
 * maps each row with getItemFromCursor. Exceptions are printed and swallowed, so on failure
 * callers get an empty list, null or a silent no-op.
 */
package com.ue.oa.xform.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ue.oa.dao.DBManager;
import com.ue.oa.xform.entity.XForm;

import java.util.ArrayList;
import java.util.List;

public class XFormDAO {

	private DBManager dbManager;

	public XFormDAO(Context context) {
		dbManager = DBManager.getInstance(context);
	}
	
	/**
	 * 保存 
	 * @param item
	 */
	public void save(XForm item) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "INSERT INTO G_FORM (ID , TEMPLATE , HASH) VALUES(? , ? , ?) ";
			Object[] args = {item.getId() , item.getTemplate() , item.getHash()};
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	/**
	 * 查找单个
	 * @param formId
	 * @return
	 */
	public XForm get(long formId) {
		String sql = "SELECT * FROM G_FORM WHERE ID = ?";
		String[] args = { String.valueOf(formId) };
		// Reuses the list query and takes the first row; returns null when no row matches, and
		// also when the query failed, because get then returns an empty list.
		List<XForm> items = get(sql, args);
		XForm item = null;
		if (items.size() > 0) {
			item = items.get(0);
		}
		return item;
	}

	/**
	 * 修改
	 * @param item
	 */
	public void update(XForm item) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "UPDATE G_FORM  SET TEMPLATE = ? , HASH = ? WHERE ID=?";
			// Argument order follows the placeholders: template and hash for SET, then the id for
			// the WHERE clause.
			Object[] args = {item.getTemplate() , item.getHash() , item.getId()};
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}

	}

	/**
	 * 返回所有
	 * @return
	 */
	public List<XForm> getAll() {
		String sql = "SELECT * FROM G_FORM";
		// Null args because the statement has no placeholders.
		return get(sql, null);
	}

	/**
	 * 返回列表
	 * @param sql
	 * @param args
	 * @return
	 */
	public List<XForm> get(String sql, String[] args) {
		List<XForm> items = new ArrayList<XForm>();
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			Cursor cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				XForm item = getItemFromCursor(cursor);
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
	 * Columns are looked up by name, so the column order of SELECT * does not matter.
	 */
	private XForm getItemFromCursor(Cursor cursor) {
		XForm xform = new XForm();
		xform.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		xform.setTemplate(cursor.getString(cursor.getColumnIndex("TEMPLATE")));
		xform.setHash(cursor.getString(cursor.getColumnIndex("HASH")));
		return xform;
	}
}
