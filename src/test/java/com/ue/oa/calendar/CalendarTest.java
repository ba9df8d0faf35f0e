package com.ue.oa.calendar;

import static com.ue.oa.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.TestApp;
import com.ue.oa.calendar.activity.CalendarLinearlayout;
import com.ue.oa.calendar.activity.RemindActivity;
import com.ue.oa.calendar.entity.Remind;
import com.ue.oa.calendar.util.AlarmHelper;
import com.ue.oa.calendar.util.ChineseCalendar;
import com.ue.oa.calendar.view.WheelView;
import com.ue.oa.oa.activity.CalendarActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.oaserver.OAServer;

/**
 * The calendar module against the stand-in OA server: the month grid with lunar dates, moving
 * between months, the year/month wheels, entries added, edited and deleted on their day, and the
 * reminder alarm with its notification; and the lunar calendar and alarm rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	private OAServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestApp.serve();
		ASFApplication.USER_ID = "1001";
		app = RuntimeEnvironment.getApplication();
		// AlarmHelper keeps the first context's alarm manager; each test has an application of its own
		java.lang.reflect.Field helper = AlarmHelper.class.getDeclaredField("alarmHelper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void monthGridShowsLunarDaysAndMovesBetweenMonths() throws Exception {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		Calendar now = Calendar.getInstance();
		assertEquals(String.valueOf(now.get(Calendar.YEAR)), text(activity, R.id.cur_year));
		assertEquals(String.format("%02d", now.get(Calendar.MONTH) + 1), text(activity, R.id.cur_month));

		CalendarLinearlayout month = (CalendarLinearlayout) activity.findViewById(R.id.calendar_view);
		// a swipe up shows the next month; December moves on to January of the next year
		month.onFling(motion(100), motion(10), 0, -1000);
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertEquals(String.valueOf(next.get(Calendar.YEAR)), text(activity, R.id.cur_year));
		assertEquals(String.format("%02d", next.get(Calendar.MONTH) + 1), text(activity, R.id.cur_month));

		// the year and month wheels pick February 2026: its grid starts on Sunday 1 February, and
		// 17 February is the Spring Festival
		activity.findViewById(R.id.year_month).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.years)).setCurrentItem(2026 - 1900);
		((WheelView) dialog.findViewById(R.id.months)).setCurrentItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		GridView grid = (GridView) activity.findViewById(R.id.date_grid);
		assertEquals(42, grid.getAdapter().getCount());
		assertEquals(List.of("1", "十四"), cell(grid, 0));
		assertEquals(List.of("17", "春节"), cell(grid, 16));
		assertEquals(List.of("4", "立春"), cell(grid, 3));
		grid.performItemClick(grid.getChildAt(16), 16, 16);
		assertEquals("马年 丙午年正月初一", text(activity, R.id.calendar_day_info));
	}

	@Test
	public void entryAddedShowsOnItsDayAndItsAlarmRaisesTheNotification() throws Exception {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		Bundle date = new Bundle();
		date.putString("DATE_STRING", day);
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, new Intent().putExtra("BUNDLE_STRING", date)).setup().get();
		((TextView) remind.findViewById(R.id.begin_time)).setText("10:00");
		((TextView) remind.findViewById(R.id.end_date)).setText(day);
		((TextView) remind.findViewById(R.id.end_time)).setText("11:00");
		// the 类型 row's dialog: the chosen type shows on 确定
		remind.findViewById(R.id.schedule_type_view).performClick();
		AlertDialog type = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(type).clickOnItem(1);
		type.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("约会", text(remind, R.id.scheduleType));
		remind.findViewById(R.id.save).performClick();
		idle();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) remind.findViewById(R.id.scheduleText)).setText("拜访客户");
		remind.findViewById(R.id.save).performClick();
		waitUntil(remind::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("拜访客户"), contents(day));

		// the day lists it, and its cell is marked
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.date_grid);
		int position = position(grid, day);
		grid.performItemClick(grid.getChildAt(position), position, position);
		ListView list = (ListView) activity.findViewById(R.id.definition_list);
		assertEquals("拜访客户", ((Remind) list.getAdapter().getItem(0)).getContent());
		assertEquals(View.VISIBLE, grid.getChildAt(position).findViewById(R.id.definition_green).getVisibility());

		// the alarm is set two hours before the begin; when it goes off the notification shows
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 08:00").getTime(), alarm.triggerAtTime);
		alarm.operation.send();
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(List.of("日程", "拜访客户"), List.of(shadowOf(n).getContentTitle().toString(), shadowOf(n).getContentText().toString()));
		// a one-time entry reminds once: the server keeps it with its reminder off
		waitUntil(() -> "0".equals(field("拜访客户", "IS_REMIND")));
	}

	@Test
	public void entryIsEditedAndDeletedOnlyByItsCreator() throws Exception {
		Remind seeded = new Remind(7001, "", "部门协调会（三楼会议室）", "2026-12-17 09:00:00", "2026-12-17 10:30:00", 0, 1);
		seeded.setCreateUser("1001");
		RemindActivity edit = open(seeded);
		((EditText) edit.findViewById(R.id.scheduleText)).setText("部门协调会改在二楼");
		edit.findViewById(R.id.save).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("部门协调会改在二楼", field("部门协调会改在二楼", "CONTENT"));

		RemindActivity delete = open(seeded);
		delete.findViewById(R.id.action_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(delete::isFinishing);
		assertEquals(List.of(), contents("2026-12-17"));

		// another user's entry opens read-only: no save, no delete
		seeded.setCreateUser("1002");
		RemindActivity other = open(seeded);
		assertEquals(View.GONE, other.findViewById(R.id.save).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.action_delete).getVisibility());
	}

	@Test
	public void lunarCalendarGivesMonthsDaysFestivalsAndSolarTerms() {
		ChineseCalendar cc = new ChineseCalendar();
		cc.setGregorian(2025, 7, 25);
		cc.computeChineseFields();
		assertEquals("蛇年 乙巳年", cc.getLaoYear() + " " + cc.getNongYear());
		assertEquals("闰六月初一", cc.getChineseMonth(2025, 7, 25) + cc.getChineseDay(2025, 7, 25));
		assertEquals("六月三十", cc.getChineseMonth(2025, 7, 24) + cc.getChineseDay(2025, 7, 24));
		assertEquals("除夕", cc.getNongHoliday(2026, 2, 16));
		assertEquals("中秋", cc.getNongHoliday(2025, 10, 6));
		assertEquals("", cc.getNongHoliday(2025, 9, 6));
		cc.setGregorian(2025, 12, 21);
		cc.computeSolarTerms();
		assertEquals("冬至", cc.getDateString());
		cc.setGregorian(2025, 12, 22);
		cc.computeSolarTerms();
		assertEquals("", cc.getDateString());
		cc.setYear(2026);
		cc.initHoliday();
		assertEquals("母亲节", cc.getHoliday(5, 10));
		assertEquals("国庆节", cc.getHoliday(10, 1));
		assertEquals("", cc.getHoliday(10, 2));
	}

	@Test
	public void dailyEntryRepeatsEveryDayUntilRemindedToday() throws Exception {
		Remind daily = new Remind(7100, "", "晨会", "2026-12-01 08:30:00", "2026-12-01 09:00:00", 1, 1);
		AlarmHelper helper = AlarmHelper.getInstance(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		helper.reOpenAlarm(daily, app);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(86400000L, alarm.interval);
		assertEquals("06:30", new SimpleDateFormat("HH:mm").format(new Date(alarm.triggerAtTime)));

		// once it has gone off today, a re-sync does not set it again until tomorrow
		alarm.operation.send();
		idle();
		helper.reOpenAlarm(daily, app);
		assertEquals(null, alarms.getNextScheduledAlarm());
	}

	// ---- helpers ----

	private RemindActivity open(Remind remind) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("DEFINITION", remind);
		return Robolectric.buildActivity(RemindActivity.class, new Intent().putExtra("DEFINITION_BUNDLE", bundle)).setup().get();
	}

	private static MotionEvent motion(float y) {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0);
	}

	private static List<String> cell(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		return List.of(((TextView) cell.findViewById(R.id.grid_item_tv)).getText().toString(),
				((TextView) cell.findViewById(R.id.grid_item_ch_tv)).getText().toString());
	}

	private static int position(GridView grid, String day) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Date d = ((com.ue.oa.calendar.entity.DateItem) grid.getAdapter().getItem(i)).getDate();
			if (new SimpleDateFormat("yyyy-MM-dd").format(d).equals(day)) {
				return i;
			}
		}
		throw new AssertionError(day + " not in the grid");
	}

	/** The contents of the user's entries on a day, as the server lists them (selectCalendar). */
	private List<String> contents(String day) throws Exception {
		JSONArray rows = EzwebClient.selectCalendar(app, null);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("BEGIN_TIME").startsWith(day)) {
				list.add(rows.getJSONObject(i).getString("CONTENT"));
			}
		}
		return list;
	}

	/** A field of the user's entry with this content, as the server lists it, or null. */
	private String field(String content, String name) throws Exception {
		JSONArray rows = EzwebClient.selectCalendar(app, null);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("CONTENT").equals(content)) {
				return rows.getJSONObject(i).getString(name);
			}
		}
		return null;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void idle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}
}
