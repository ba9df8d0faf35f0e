/*
 * Shared string constants used as keys, codes and flags across the app, covering modules, form
 * types, login and authentication, leader privileges, application types and entry types, plus one
 * broadcast action name. All are final, so they cannot change at runtime. Several different
 * constants share the value "1", so a stored code alone does not tell which constant set it.
 */
package com.ue.oa.config;

/**
 * 一些固定的配置信息
 */
public class CommonConstants {

	/* calendar参数 */
	public static final String MODULE_ARGUMENTS = "ARGUMENTS";

	public static final String MODULE_PREFIX = "module:";

	public static final String MODULE_EXTERNAL = "0";

	// （公文）回退理由
	public static final String MUST_OPINION = "1";

	// （公文）0位普通公文，1为签报
	public static final String XFORM_TYPE_XFORM = "0";
	
	/**
	 * Same value as XFORM_TYPE_XFORM, so the two cannot be told apart by value.
	 */
	public static final String XFORM_TYPE_WRITE = "0";
	
	// （签报）0为档案签报，1为只读签报
	public static final String XFORM_TYPE_SING = "1";
	
	// 登陆参数
	public static final String LOGIN_PARAM = "LOGIN_PARAM";
	
	// APN登陆时参数
	public static final String LOGIN_PARAM_APN = "APN";
	
	// 已WIFI方式关联登陆时参数
	public static final String LOGIN_PARAM_WIFI_DATA = "WIFI_DATA";
	
	// sim校验 
	public static final String AUTH_TYPE_SIM = "SIM";
	
	// sms校验 
	public static final String AUTH_TYPE_SMS = "SMS";

	// 领导批示状态
	public static final String NMG_PRIVILEGE_GOV_LEADER = "1";
	// 室领导批示
	public static final String NMG_PRIVILEGE_OFFICE_LEADER = "2";
	
	// 系统配置文件中使用的关联系统参数 
	public static final String LINKED_SYSTEM_PARAM = "linkedSystem";
	
	/* --- 签报：阅读结束后返回到上一层（列表）--- */
	public static final String SING_XFORM_READ = "1";
	/**
	 * Intent action name; a sender and a receiver must use the identical string to match.
	 */
	public static final String INTENT_ACTION_FINISH_XFORM = "com.ue.oa.FINISH_XFORM";

/* --- 移动OA代码 begin --- */
	/* --- 应用ID --- */
	public static final String APPLICATION_ID_MOBILE_OA = "2";
	/* --- 应用类型 --- */
	public static final String APPLICATION_TYPE_COMMON = "2"; // 显示在列表中
	/**
	 * Application types are strings, so they must be compared with string equality, not by numeric
	 * order.
	 */
	public static final String APPLICATION_TYPE_APK = "3";
	public static final String APPLICATION_TYPE_BROWSER = "4";
	/* --- 应用入口类型 --- */
	public static final String APPLICATION_HOMEURL_GRID = "1"; // 点击后进入菜单列表
	/**
	 * Entry types "1" and "2" pick between the grid menu and the tab page.
	 */
	public static final String APPLICATION_HOMEURL_TAB = "2"; // 点击后进入Tab页
/* --- 移动OA代码 end --- */
	
	/* --- 邮件模块OA模块ID定义 --- */
	public static final String MODULE_OA_ID_MAIL = "9990500001";
}
