/*
 * Stores login state and a few app flags in the app's private SharedPreferences file named by
 * ASFApplication.NAME. Each setter opens an editor, puts its values and commits. Each getter
 * returns a fixed default when its key was never written.
 */
package com.ue.oa.user.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ue.asf.app.ASFApplication;
import com.ue.oa.config.Project;
import com.ue.oa.user.entity.LoginUser;

import xsf.Config;

/**
 * 设置数据访问对象（DAO）
 */
public class SettingDAO {

	/**
	 * These strings are the stored preference keys. FIRST_LOGIN and FIRST_SYNC map to keys ending
	 * in _KEY, and changing any string would orphan values already saved.
	 */
	private static final String AUTO_LOGIN = "AUTO_LOGIN";
	private static final boolean DEFAULT_AUTO_LOGIN = false;
	private static final String LOGIN_NAME = "LOGIN_NAME";
	private static final String PASSWORD_KEY = "PASSWORD_KEY";
	private static final String FIRST_LOGIN = "FIRST_LOGIN_KEY";
	private static final String FIRST_SYNC = "FIRST_SYNC_KEY";
	private static final String FILE_REMIND_ID = "FILE_REMIND_ID";
	private static final String LAST_CRASH_TIME = "LAST_CRASH_TIME";
	private static final String USER_ID = "USER_ID";

	private SharedPreferences preferences;

	public SettingDAO(Context context) {
		this.preferences = context.getSharedPreferences(ASFApplication.NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存最新一次的程序崩溃的时间
	 * 
	 * @param lastCrashTime
	 */
	public void saveLastCrashTime(String lastCrashTime) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(SettingDAO.LAST_CRASH_TIME, lastCrashTime);
		// commit writes synchronously and returns a success flag, which this class ignores
		// everywhere.
		editor.commit();
	}

	/**
	 * 获取最新一次的程序崩溃的时间
	 * 
	 * @return
	 */
	public String getLastCrashTime() {
		return this.preferences.getString(SettingDAO.LAST_CRASH_TIME, "");
	}

	/**
	 * 保存当前登录的用户
	 * 
	 * @param user
	 */
	public void saveUser(LoginUser user) {
		// Login name, password and user id go into one commit, so they are stored together.
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(SettingDAO.LOGIN_NAME, user.getLoginName());
		editor.putString(SettingDAO.PASSWORD_KEY, user.getPassword());
		editor.putString(SettingDAO.USER_ID, user.getUserId());
		editor.commit();
	}

	// 返回上次登录的用户
	public LoginUser getUser() {
		// With nothing saved, every field of the returned user is an empty string.
		LoginUser user = new LoginUser();
		user.setLoginName(this.preferences.getString(SettingDAO.LOGIN_NAME, ""));
		user.setPassword(this.preferences.getString(SettingDAO.PASSWORD_KEY, ""));
		user.setUserId(this.preferences.getString(SettingDAO.USER_ID, ""));
		return user;
	}

	public void saveAutoLogin(boolean isAutoLogin) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(SettingDAO.AUTO_LOGIN, isAutoLogin);
		editor.commit();
	}

	public void savePassword() {
		SharedPreferences.Editor editor = this.preferences.edit();
		// Writes ASFApplication.PASSWORD_KEY under the same key saveUser uses for the password,
		// replacing that value.
		editor.putString(SettingDAO.PASSWORD_KEY, ASFApplication.PASSWORD_KEY);
		editor.commit();
	}

	public boolean isAutoLogin() {
		return this.preferences.getBoolean(SettingDAO.AUTO_LOGIN, SettingDAO.DEFAULT_AUTO_LOGIN);
	}

	public void setFirstLogin(boolean isFirstLogin) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(SettingDAO.FIRST_LOGIN, isFirstLogin);
		editor.commit();
	}

	public boolean isFirstLogin() {
		// The project flag returns false before the preferences are read, and Config.DEBUG forces
		// false afterwards. Only otherwise does the stored value apply, defaulting to true when
		// never set.
		if (Project.PROJECT_GD_TONGJI_TEST) {
			return false;
		}
		boolean isFirstLogin = this.preferences.getBoolean(SettingDAO.FIRST_LOGIN, true);
		if (Config.DEBUG) {
			 isFirstLogin = false;
		}
		return isFirstLogin;
	}

	public void setFirstSync(boolean isFirstSync) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(SettingDAO.FIRST_SYNC, isFirstSync);
		editor.commit();
	}

	public boolean isFirstSync() {
		// Defaults to true until setFirstSync(false) has been stored.
		boolean isAutoLogin = this.preferences.getBoolean(SettingDAO.FIRST_SYNC, true);
		return isAutoLogin;
	}

	public void saveFileRemindId(String remindId) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(SettingDAO.FILE_REMIND_ID, remindId);
		editor.commit();
	}

	public String getFileRemindId() {
		return this.preferences.getString(SettingDAO.FILE_REMIND_ID, "");
	}

}
