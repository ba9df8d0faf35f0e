/*
 * Schedules and cancels AlarmManager broadcasts, both for calendar reminders and for periodic
 * email refresh. A reminder alarm uses the "android.alarm.action" intent with the reminder id as
 * request code, so opening and closing the same reminder target the same PendingIntent.
 * AlarmReceiver handles both kinds of broadcast. The email alarm uses a fixed action and id. One
 * shared instance comes from getInstance.
 */
package com.ue.oa.calendar.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ue.oa.calendar.dao.RemindPreferenceDAO;
import com.ue.oa.calendar.entity.Remind;
import com.ue.oa.config.Configuration;
import com.ue.oa.email.util.EmailUtils;

import java.util.Date;

import xsf.util.DateHelper;

public class AlarmHelper {

	/**
	 * Created with the context of the first getInstance call; contexts passed to later calls are
	 * ignored.
	 */
	private static AlarmHelper alarmHelper;
	private AlarmManager mAlarmManager;
	private Context context;

	public AlarmHelper(Context context) {
		this.context = context;
		mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	}

	public static AlarmHelper getInstance(Context context) {
		if (alarmHelper == null) {
			alarmHelper = new AlarmHelper(context);
		}
		return alarmHelper;
	}

	/**
	 * 打开闹钟
	 * @param remind
	 */
	public void openAlarm(Remind remind) {

		int type = remind.getRepeatType();
		
		String datatime;

		// 设置提醒时间
		if (type == 0) {
			// One-time reminders use the stored begin time as it is. Other types keep only its
			// HH:mm and place it on today's date, so a begin time of 08:30 becomes today at 08:30.
			datatime = remind.getBeginTime();
		} else {
			datatime = DateUtil.formatDate(remind.getBeginTime());
		}

		Date date = DateHelper.parse(datatime);

		// If the time cannot be parsed, no alarm is set.
		if (date != null) {
			
			// 提前两小时
			long begin = DateUtil.forwardHours(date).getTime();

			// PendingIntent的ID（这里以日程ID为准，不会重复）
			int id = (int) remind.getId();

			// 初始化闹钟intent
			Intent intent = new Intent("android.alarm.action");
			intent.putExtra("CALENDAR", remind);
			// closeAlarm builds an intent with the same action and request code. PendingIntent
			// matching ignores extras, so that cancel reaches this alarm.
			PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

			if (type == 0) {
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, begin, pi);
			} else if (type == 1) {
				// 86400 seconds times 1000 is one day in milliseconds, so a daily reminder fires
				// two hours before its time each day. Repeat types other than 0 and 1 are not
				// scheduled here.
				long interval = 86400L;
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, begin, interval*1000, pi);
			}
		}

	}

	/**
	 * 关闭闹钟
	 * @param remind
	 */
	public void closeAlarm(Remind remind) {
		if(remind != null){
			int id = (int) remind.getId();
	
			Intent intent = new Intent("android.alarm.action");
			intent.putExtra("CALENDAR", remind);
			PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			mAlarmManager.cancel(pi);
		}

	}

	/**
	 * 重新打开闹钟
	 * @param remind
	 * @param context
	 */
	public void reOpenAlarm(Remind remind,Context context) {
		closeAlarm(remind);
		String date = RemindPreferenceDAO.getEveryDayRmind(context, remind.getId() + "");
		String now_date = DateHelper.format(DateUtil.getDate(),DateUtil.DatePattern1);
		int type = remind.getRepeatType();
		// Re-arms only reminders with isRemind 1. One-time reminders are always re-armed. Daily
		// ones are re-armed only if the date AlarmReceiver stored for this id is not today, which
		// avoids a second notification on the same day.
		if (remind.getIsRemind() == 1 && ((type == 1 && !date.equals(now_date)) || type == 0) ) {
			openAlarm(remind);
		}

	}
	
	public void openAlarm() {
		/*
		 * 打开定时器
		 */
		Intent intent = new Intent(EmailUtils.EMAIL_ALARM_ACTION);
		PendingIntent pi = PendingIntent.getBroadcast(context, EmailUtils.EMAIL_ALARM_ID, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		// First trigger is now, then it repeats every Configuration.TIME_EMAIL_SERVICE_REFRESH
		// milliseconds.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, DateUtil.getDate().getTime(), Configuration.TIME_EMAIL_SERVICE_REFRESH, pi);
	}
	
	public void closeAlarm() {
		/*
		 * 取消定时器
		 */
		Intent intent = new Intent(EmailUtils.EMAIL_ALARM_ACTION);
		PendingIntent pi = PendingIntent.getBroadcast(context, EmailUtils.EMAIL_ALARM_ID, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mAlarmManager.cancel(pi);
	}

}
