/*
 * Default timings in milliseconds, calendar defaults and the config file name, kept as public
 * static non-final fields so any code can reassign them at runtime. For example, the form session
 * timeout 3 * 60 * 1000 is 180000 ms, which is three minutes.
 */
package com.ue.oa.config;

public class Configuration {

	/* --- 公文会话 过期时间 --- */
	public static long TIME_XFORM_SESSION_TIMEOUT = 3 * 60 * 1000;

	/* --- 待办等列表，数据快过期时，可自动刷新 --- */
	public static long TIME_DATA_REFRESH = 60 * 1000;

	/* --- 设备录入状态，状态刷新间隔 --- */
	public static long TIME_DEVICE_REFRESH = 5000;

	/* --- 客户端自动更新检查间隔 --- */
	public static long TIME_CHECK_UPDATE = 5 * 1000;

	/* --- 邮件提醒刷新间隔 （10分钟）--- */
	public static long TIME_EMAIL_SERVICE_REFRESH = 10 * 60 * 1000;

	/* --- 默认日程重复提醒次数 --- */
	public static int CALENDAR_DEFAULT_REPEAT_TIMES = 0;

	/* --- 默认日程优先级 --- */
	public static int CALENDAR_DEFAULT_PRIORITY = 0;
	
	// 配置文件名
	public static String APP_CONFIG_FILE = "oa.config";
}
