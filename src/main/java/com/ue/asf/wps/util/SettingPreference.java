package com.ue.asf.wps.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * WPS相关设置, 保存在SharedPreferences中
 */
public class SettingPreference {

	private static final String PREFERENCES_NAME = "com.ue.asf.wps";

	private SharedPreferences preferences;

	public SettingPreference(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public void setSettingParam(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public String getSettingParam(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}
}
