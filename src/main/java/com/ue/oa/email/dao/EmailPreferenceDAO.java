/*
 * Persists small email settings in private SharedPreferences: the current account id, an
 * account-setting int, a service time and a service on/off flag. Each value lives in its own
 * preference file, so reusing the key "id" in three of them causes no collision. Getters return 0
 * or false when nothing was saved, and setters write synchronously with commit.
 */
package com.ue.oa.email.dao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 邮件功能优选项
 * 
 */
public class EmailPreferenceDAO {
	/**
	 * Overwrites any stored id. commit blocks until the write finishes, and its boolean result is
	 * ignored.
	 */
	public static void saveCurrentAccount(Context context,long id) {
		
		SharedPreferences share = context.getSharedPreferences("emailAccount",
				Activity.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putLong("id", id);
		editor.commit();
	}
	
	public static long getCurrentAccount(Context context){
		SharedPreferences share = context.getSharedPreferences("emailAccount",
				Activity.MODE_PRIVATE);
		// Returns 0 when no account has been saved, so callers cannot tell an unsaved value from a
		// stored 0.
		return share.getLong("id", 0);
		
	}
	
	public static void saveAccountSetting(Context context,int newAccount) {
		
		SharedPreferences share = context.getSharedPreferences("emailAccountSetting",
				Activity.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putInt("id", newAccount);
		editor.commit();
	}
	
	public static int getAccountSetting(Context context){
		SharedPreferences share = context.getSharedPreferences("emailAccountSetting",
				Activity.MODE_PRIVATE);
		return share.getInt("id", 0);
		
	}
	
	public static long getEmailServiceTime(Context context){
		SharedPreferences share = context.getSharedPreferences("emailServiceTime",
				Activity.MODE_PRIVATE);
		// Likewise returns 0 until saveEmailServiceTime has stored a time.
		return share.getLong("id", 0);
	}
	
	public static void saveEmailServiceTime(Context context,long receiveTime){
		SharedPreferences share = context.getSharedPreferences("emailServiceTime",
				Activity.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putLong("id", receiveTime);
		editor.commit();
	}
	
	public static boolean getEmailServiceStatus(Context context){
		SharedPreferences share = context.getSharedPreferences("emailServiceStatus",
				Activity.MODE_PRIVATE);
		// Reads the "status" key, not "id", and defaults to false until saveEmailServiceStatus has
		// run.
		return share.getBoolean("status", false);
	}
	
	public static void saveEmailServiceStatus(Context context,boolean status){
		SharedPreferences share = context.getSharedPreferences("emailServiceStatus",
				Activity.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putBoolean("status", status);
		editor.commit();
	}

}
