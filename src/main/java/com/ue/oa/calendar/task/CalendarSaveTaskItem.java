/*
 * Sends one calendar entry to the server and, when the server reports success, stores it locally
 * and may schedule its alarm. doing() passes the context, entry and type string to
 * EzwebClient.setCalendar and hands the reply to setResult. update(result) applies a reply: a null
 * reply or a failed one only prints a message, and nothing is written locally.
 */
package com.ue.oa.calendar.task;

import android.content.Context;

import com.ue.asf.Value;
import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.calendar.dao.RemindDAO;
import com.ue.oa.calendar.entity.Remind;
import com.ue.oa.calendar.util.AlarmHelper;
import com.ue.oa.config.Feature;

import xsf.Result;

public class CalendarSaveTaskItem extends TaskItem {
	private Context context;
	private Remind calendar;
	private String type;
	private RemindDAO dao;
	private AlarmHelper alarmHelper;

	public CalendarSaveTaskItem(Context context, Remind calendar,
			String type,RemindDAO dao,AlarmHelper alarmHelper) {
		this.context = context;
		this.calendar = calendar;
		this.type = type;
		this.dao=dao;
		this.alarmHelper=alarmHelper;
	}
	
	@Override
	public void doing() {
		// The type string is passed through unchanged; its meaning is decided by EzwebClient.
		Result result = EzwebClient.setCalendar(context,
				calendar, type);
		setResult(result);
	}

	@Override
	public void update(Result result) {
		if (result != null) {
			if (result.getResult()) {
				if (Feature.FEATURE_REMIND) {
					// The server id is copied onto the entry before dao.save, so the saved record
					// and any alarm carry that id; with the remind feature off, the entry keeps
					// whatever id it already had.
					calendar.setId(Value.getLong(result.get("id")));
				}
				dao.save(calendar);
				// An alarm is opened only when isRemind is 1; any other value saves without one.
				if (calendar.getIsRemind() == 1) {
					alarmHelper.openAlarm(calendar);
				}
				System.out.println("Calendar添加成功");
			} else {
				System.out.println("Calendar添加失败");
			}
		} else {
			System.out.println("服务器返回有误");
		}
		
	}

}
