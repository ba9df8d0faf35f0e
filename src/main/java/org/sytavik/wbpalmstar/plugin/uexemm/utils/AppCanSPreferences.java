/*
 * Static helpers over Android SharedPreferences. Each call opens the named preferences file in
 * private mode, then reads, writes or removes a single key. Writers commit synchronously and skip
 * null or empty keys. Readers return the caller's default, or an empty string, when the key is
 * absent. No state is kept between calls, so every call re-resolves the file by name.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AppCanSPreferences {

	/**
	 * 方法描述：存储字符串值，key为空时不存储
	 */
	public static void putString(Context context, String fileName, String key, String value) {
		// 实例化SharedPreferences对象
		SharedPreferences mySharePreferences = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
		// A null or empty key is silently ignored, so nothing is written and the caller gets no
		// signal.
		if (key != null && !"".equals(key)) {
			// 实例化SharedPreferences.Editor对象
			SharedPreferences.Editor editor = mySharePreferences.edit();			
			// commit() writes to disk before returning. Its boolean success result is discarded
			// here.
			editor.putString(key, value).commit();
		}
	}

	public static void putLong(Context context,String fileName, String key, Long value) {
		SharedPreferences mySharePreferences = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
		if (key != null && !"".equals(key)) {
			SharedPreferences.Editor editor = mySharePreferences.edit();			
			// The boxed Long is unboxed for putLong, so a null value throws NullPointerException
			// once the key check has passed.
			editor.putLong(key, value).commit();
		}
	}
	
	public static void putBoolean(Context context, String fileName, String key, Boolean value) {
		SharedPreferences mySharePreferences = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
		if (key != null && !"".equals(key)) {
			SharedPreferences.Editor editor = mySharePreferences.edit();			
			// As in putLong, a null Boolean value is unboxed and throws NullPointerException.
			editor.putBoolean(key, value).commit();
		}
	}

	/**
	 * 方法描述：获取字符串值，不存在时返回空字符串
	 */
	public static String getString(Context context,String  fileName, String key) {
		SharedPreferences mySharePreferences = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
		// An absent key yields "" rather than null. Callers therefore cannot tell a missing key
		// from a stored empty string.
		return mySharePreferences.getString(key, "");
	}
	
	public static String getString(Context context,String  fileName, String key,String defaultValue) {
		SharedPreferences mySharePreferences = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
		return mySharePreferences.getString(key, defaultValue);
	}

	public static boolean getBoolean(Context context,String fileName, String key, boolean defaultValue) {
		SharedPreferences mySharePreferences = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
		return mySharePreferences.getBoolean(key, defaultValue);
	}
	
	public static long getLong(Context context, String fileName, String key, long defaultValue) {
		SharedPreferences mySharePreferences = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
		return mySharePreferences.getLong(key, defaultValue);
	}
	
	/**
	 * Unlike the put methods, there is no key check here. The key goes straight to Editor.remove.
	 */
	public static void remove(Context context, String fileName, String key) {
		SharedPreferences mySharePreferences = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharePreferences.edit();
		editor.remove(key);
		// commit() applies the removal synchronously, so a following read on the same file no
		// longer sees the key.
		editor.commit();
	}
	
}
