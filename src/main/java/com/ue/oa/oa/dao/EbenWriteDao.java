/*
 * Stores a single one-way flag in the private "EbenSetting" preferences. Saving always writes true
 * under "state". Reading returns false until saveEbenSettingState has run once.
 */
package com.ue.oa.oa.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class EbenWriteDao {
	
	public static final String EBEN_SETTING_KEY = "EbenSetting";
	
	public static void saveEbenSettingState(Context context) {
		SharedPreferences mSharedPreferences = context
						.getSharedPreferences(EBEN_SETTING_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean("state", true);
		mEditor.commit();
	}
	
	public static boolean getEbenSettingState(Context context) {
		SharedPreferences mSharedPreferences = context
						.getSharedPreferences(EBEN_SETTING_KEY, Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean("state", false);
	}
	
}
