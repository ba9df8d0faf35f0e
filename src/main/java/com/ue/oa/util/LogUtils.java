package com.ue.oa.util;

/**
 * 日志 (the e-mail screens' name for LogUtil).
 */
public class LogUtils {

	public static void e(String log) {
		LogUtil.printLog(log);
	}
}
