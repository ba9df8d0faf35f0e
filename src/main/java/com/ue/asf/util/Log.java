package com.ue.asf.util;

/**
 * 日志, 标签为"ASF"
 */
public class Log {

	private static final String TAG = "ASF";

	public static void d(String msg) {
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}
}
