/*
 * Sends one calendar change ("add", "update" or "delete") to the server, then mirrors it locally.
 * doing() runs EzwebClient.setCalendar between showing and removing the send-in-progress
 * indicator, then stores the Result. update(Result) receives it and, only on success, applies the
 * same operation to RemindDAO and arms or cancels the reminder's alarm. On failure or a null
 * result, the local store and alarms stay unchanged.
 */
package com.ue.oa.calendar.task;

import android.content.Context;

import com.ue.asf.Value;
import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.calendar.activity.RemindActivity;
import com.ue.oa.calendar.dao.RemindDAO;
import com.ue.oa.calendar.entity.Remind;
import com.ue.oa.calendar.util.AlarmHelper;
import com.ue.oa.config.Feature;
import com.ue.oa.util.SendInThreadUtils;
import com.ue.oa.util.SystemUtils;

import xsf.Result;

public class CalendarTaskItem extends TaskItem {

	private Context context;
	private Remind calendar;
	private String type;
	private RemindDAO dao;
	private AlarmHelper alarmHelper;
	/**
	 * When true, success closes a hosting RemindActivity and shows a toast, and failure shows a
	 * failure toast.
	 */
	private boolean isTost;

	public CalendarTaskItem(Context context,Remind calendar,String type,RemindDAO dao,AlarmHelper alarmHelper, boolean isTost) {
		this.context = context;
		this.calendar = calendar;
		this.type = type;
		this.dao = dao;
		this.alarmHelper = alarmHelper;
		this.isTost = isTost;
	}

	@Override
	public void doing() {

		SendInThreadUtils.showSendInThread(context);
		Result result = EzwebClient.setCalendar(context, calendar, type);
		setResult(result);
		SendInThreadUtils.removeSendInThread(context);
	}

	@Override
	public void update(Result result) {

		if (result != null) {

			if (result.getResult()) {

				if ("update".equals(type)) {
					dao.update(calendar);
					// Closing before opening replaces any alarm already armed under this id with
					// one built from the updated reminder.
					if (calendar.getIsRemind() == 1) {
						alarmHelper.closeAlarm(calendar);
						alarmHelper.openAlarm(calendar);
					} else {
						alarmHelper.closeAlarm(calendar);
					}

				} else if ("delete".equals(type)) {
					dao.delete(calendar.getId());
					alarmHelper.closeAlarm(calendar);

				} else if ("add".equals(type)) {
					// When the feature is on, the server's id replaces the local one before
					// saving. The saved row and the alarm's request code then both use the server
					// id.
					if (Feature.FEATURE_CALENDAR_USE_SERVER_ID) {
						calendar.setId(Value.getLong(result.get("id")));
					}
					dao.save(calendar);
					if (calendar.getIsRemind() == 1) {
						alarmHelper.openAlarm(calendar);
					}

				}
				if (isTost) {

					if (context instanceof RemindActivity) {
						((RemindActivity) context).finish();
					}
					SystemUtils.showToast(context, "操作成功");
				}
			} else {
				if (isTost) {
					SystemUtils.showToast(context, "操作失败");
				}
			}
		} else {
			// A null result means no response was set, so nothing is changed locally.
			System.out.println("服务器返回有误");
		}
	}

}
