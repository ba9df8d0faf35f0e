package com.ue.asf.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 常用操作
 */
public class Common {

	/**
	 * 打开其他应用的界面
	 */
	public static void open(Context context, String packageName, String className) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, className));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
