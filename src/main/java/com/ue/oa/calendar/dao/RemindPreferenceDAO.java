package com.ue.oa.calendar.dao;

import android.content.Context;

/**
 * 每天重复的日程最近一次提醒的日期.
 */
public class RemindPreferenceDAO {

	private static final String NAME = "remind";

	public static String getEveryDayRmind(Context context, String remindId) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(remindId, "");
	}

	public static void saveEveryDayRmind(Context context, String remindId, String date) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(remindId, date).commit();
	}
}
