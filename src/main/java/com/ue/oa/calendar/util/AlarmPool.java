/*
 * Creates one AlarmHelper on the first call and returns that same instance afterwards, ignoring
 * later context arguments.
 */
package com.ue.oa.calendar.util;

import android.content.Context;

/**
 * 时间提醒类的缓存
 */
public class AlarmPool {
	private static AlarmHelper alarmHelper;

	public static AlarmHelper getInstance(Context context) {
		if (alarmHelper == null) {
			alarmHelper = new AlarmHelper(context);
		}
		return alarmHelper;
	}

}
