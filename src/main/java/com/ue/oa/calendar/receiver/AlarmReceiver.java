/*
 * Handles the broadcasts that AlarmHelper schedules, and does nothing at all when
 * Project.PROJECT_JIANGSU_TOBACCO is set. A calendar alarm carries a Remind parcel. The receiver
 * may post a notification for it. A one-time reminder then has reminding switched off and synced
 * to the server through a queued CalendarTaskItem. A daily reminder instead has today's date
 * recorded in preferences. An email alarm starts the email service when the device is on Wi-Fi.
 */
package com.ue.oa.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.oa.activity.SLMenuMainActivity;
import com.ue.oa.calendar.dao.RemindDAO;
import com.ue.oa.calendar.dao.RemindPreferenceDAO;
import com.ue.oa.calendar.entity.Remind;
import com.ue.oa.calendar.task.CalendarTaskItem;
import com.ue.oa.calendar.util.AlarmHelper;
import com.ue.oa.calendar.util.DateUtil;
import com.ue.oa.config.Project;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.util.NotificationUtils;
import com.ue.oa.util.SystemUtils;

import xsf.util.DateHelper;

public class AlarmReceiver extends BroadcastReceiver {

	private TaskQueueExecutor taskQueueExecutor;
	private RemindDAO dao;
	private AlarmHelper alarmHelper;

	@Override
	public void onReceive(Context context, Intent intent) {
		// These fields are assigned on every broadcast because setDate reads them from the
		// instance.
		taskQueueExecutor = TaskQueueExecutor.getInstance();
		dao = new RemindDAO(context);
		alarmHelper = AlarmHelper.getInstance(context);
		if (!Project.PROJECT_JIANGSU_TOBACCO) {
		if ("android.alarm.action".equals(intent.getAction())) {
			Remind remind = intent.getParcelableExtra("CALENDAR");
			if(remind != null) {
				String now_Time = DateHelper.format(DateUtil.getDate(),DateUtil.DatePattern3);
				String begin_Time = remind.getBeginTime();
				int type = remind.getRepeatType();
				int remindId = (int) remind.getId();
				Log.e("type", remind.getContent()+"--" );
				// Notifies only while the current time is still before the begin time, or always
				// for daily reminders. The alarm fires two hours early, so a one-time alarm
				// delivered after its begin time posts nothing.
				if(DateUtil.DateCompare(now_Time, begin_Time) || type == 1){
					NotificationUtils.notify(context, remindId, "日程", remind.getContent(), SLMenuMainActivity.class);
				}
				if (type == 0){
					// With isRemind 0 the "update" task, once the server accepts it, saves the
					// reminder and cancels its alarm instead of re-arming it.
					remind.setIsRemind(0);
					setDate(context,remind , "update");
				} else if (type == 1) {
					// Today's date as yyyy-MM-dd is stored under the reminder id.
					// AlarmHelper.reOpenAlarm compares against it so it does not re-arm a daily
					// reminder that already fired today.
					String now_date = DateHelper.format(DateUtil.getDate(),DateUtil.DatePattern1);
					RemindPreferenceDAO.saveEveryDayRmind(context, remindId + "", now_date);
				}
			}

		} else if (EmailUtils.EMAIL_ALARM_ACTION.equals(intent.getAction())) {
			//如果是wifi状态，定时刷新邮件
			if (SystemUtils.isWifi(context)) {
			EmailUtils.startEmailService(context,true);
			}
			System.out.println("startService");
		}
	}
	}

	/**
	 * Queues a server sync of the reminder. The operation string chooses the local follow-up in
	 * CalendarTaskItem.update, and false suppresses toasts.
	 */
	public void setDate(Context context,Remind calendar,String type) {
		CalendarTaskItem task = new CalendarTaskItem(context,calendar,type,dao,alarmHelper, false);
		taskQueueExecutor.execute(task);
	}

}
