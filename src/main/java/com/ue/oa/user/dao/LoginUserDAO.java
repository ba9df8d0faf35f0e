/*
 * Keeps the login name, password and user ID, plus the auto-login and first-login flags, in the
 * app's private SharedPreferences file named by ASFApplication.NAME, and reads them back. Each
 * save method opens its own editor and commits right away. Each getter falls back to a default
 * when its key is absent.
 */
package com.ue.oa.user.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ue.asf.app.ASFApplication;
import com.ue.oa.user.entity.LoginUser;

import xsf.Config;

/**
 * 用户信息DAO
 * 
 */
public class LoginUserDAO {
	private static final String USER_ID = "USER_ID";
	private static final String LOGIN_NAME = "LOGIN_NAME";
	private static final String PASSWORD_KEY = "PASSWORD_KEY";

	private static final String AUTO_LOGIN = "AUTO_LOGIN";
	private static final String FIRST_LOGIN = "FIRST_LOGIN_KEY";

	
	/**
	 * All methods use this store, which the constructor opens once.
	 */
	private SharedPreferences preferences;
	private static final boolean DEFAULT_AUTO_LOGIN = false;
	
	public LoginUserDAO(Context context) {
		preferences = context.getSharedPreferences(ASFApplication.NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 保存用户信息（用户名、密码、用户ID）
	 * 
	 * @param loginUser
	 */
	public void saveUser(LoginUser loginUser) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LOGIN_NAME, loginUser.getLoginName());
		editor.putString(PASSWORD_KEY, loginUser.getPassword());
		editor.putString(USER_ID, loginUser.getUserId());
		// commit() writes before returning, so a getUser() call made right after sees these
		// values.
		editor.commit();
	}

	/**
	 * 获取保存的用户
	 */
	public LoginUser getUser() {
		LoginUser loginUser = new LoginUser();
		// Absent keys come back as empty strings, so a user that was never saved yields a
		// LoginUser with three empty fields.
		loginUser.setLoginName(preferences.getString(LOGIN_NAME, ""));
		loginUser.setPassword(preferences.getString(PASSWORD_KEY, ""));
		loginUser.setUserId(preferences.getString(USER_ID, ""));
		return loginUser;
	}

	/**
	 * 保存自动登录选项
	 * 
	 * @param autoLogin
	 */
	public void saveAutoLogin(boolean autoLogin) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(AUTO_LOGIN, autoLogin);
		editor.commit();
	}

	public void savePassword() {
		SharedPreferences.Editor editor = preferences.edit();
		// Replaces the stored password with ASFApplication.PASSWORD_KEY and leaves the login name
		// and ID as they are.
		editor.putString(PASSWORD_KEY, ASFApplication.PASSWORD_KEY);
		editor.commit();
	}

	/**
	 * 是否自动登录
	 */
	public boolean isAutoLogin() {
		boolean autoLogin = preferences.getBoolean(AUTO_LOGIN,
				DEFAULT_AUTO_LOGIN);
		return autoLogin;
	}

	/**
	 * 设置是否第一次登录
	 * 
	 * @param firstLogin
	 */
	public void setFirstLogin(boolean firstLogin) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(FIRST_LOGIN, firstLogin);
		editor.commit();
	}

	/**
	 * 是否第一次登录（调试模式下始终为否）
	 */
	public boolean isFirstLogin() {
		// Stays true until setFirstLogin(false) is stored. When Config.DEBUG is set, the stored
		// value is ignored and false is returned.
		boolean firstLogin = preferences.getBoolean(FIRST_LOGIN, true);
		if(Config.DEBUG) {
			firstLogin = false;
		}
		return firstLogin;
	}

}
