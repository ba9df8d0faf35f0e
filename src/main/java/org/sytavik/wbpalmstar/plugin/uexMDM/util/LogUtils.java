package org.sytavik.wbpalmstar.plugin.uexMDM.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "uexMDM";

	public static void o(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
