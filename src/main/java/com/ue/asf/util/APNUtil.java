package com.ue.asf.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 接入点(APN)开关: 关闭时在当前运营商接入点的apn后加后缀使其不能连接, 打开时去掉后缀
 */
public class APNUtil {

	private static final Uri CURRENT_APN_URI = Uri.parse("content://telephony/carriers/current");
	private static final String SUFFIX = "_off";

	private Context context;

	public APNUtil(Context context) {
		this.context = context;
	}

	/**
	 * 打开接入点
	 * 
	 * @return 接入点名称, 失败时返回null
	 */
	public String open() {
		return change(true);
	}

	/**
	 * 关闭接入点
	 * 
	 * @return 接入点名称, 失败时返回null
	 */
	public String close() {
		return change(false);
	}

	private String change(boolean open) {
		String name = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CURRENT_APN_URI, new String[] { "_id", "name", "apn" }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String apn = cursor.getString(2);
				if (apn == null) {
					continue;
				}
				boolean off = apn.endsWith(SUFFIX);
				if (open && off) {
					apn = apn.substring(0, apn.length() - SUFFIX.length());
				} else if (!open && !off) {
					apn = apn + SUFFIX;
				}
				ContentValues values = new ContentValues();
				values.put("apn", apn);
				context.getContentResolver().update(CURRENT_APN_URI, values, "_id = ?", new String[] { cursor.getString(0) });
				if (name == null) {
					name = cursor.getString(1);
				}
			}
		} catch (Exception e) {
			Log.d(e.getMessage());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}
}
