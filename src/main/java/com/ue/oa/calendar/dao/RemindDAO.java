/*
 * Keeps reminders in the SQLite table C_CALENDAR. sync replaces the whole table with a server JSON
 * array and re-arms each saved reminder's alarm, while the other methods insert, update, delete or
 * query rows. Methods that take an SQLiteDatabase use the caller's handle and leave opening and
 * closing to the caller. The others open through DBManager, close in finally, and print
 * exceptions, so a failure yields an empty list, null, or no change. Every query row is mapped by
 * getCalendarDefinition using column positions, and getRecently chains three queries to find the
 * next reminder.
 */
package com.ue.oa.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.calendar.entity.Remind;
import com.ue.oa.calendar.util.AlarmHelper;
import com.ue.oa.calendar.util.DateUtil;
import com.ue.oa.dao.DBManager;
import com.ue.oa.user.sync.IDataSync;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.DateHelper;

/**
 * RemindDAO 提醒信息DAO
 */
public class RemindDAO implements IDataSync {

	private static String TAG = RemindDAO.class.getSimpleName();
	
	/**
	 * Kept only to pass to alarmHelper.reOpenAlarm during sync.
	 */
	private Context context;
	
	private DBManager dbManager;
	
	private AlarmHelper alarmHelper;
	
	public RemindDAO (Context context) {
		this.context = context;
		dbManager = DBManager.getInstance(context);
		alarmHelper = AlarmHelper.getInstance(context);
	}
	
	/**
	 * 同步数据
	 * @param db 数据库对象
	 * @param items 数据列表
	 * @return 同步数据数量
	 */
	public int sync(SQLiteDatabase db, JSONArray items)  {
		// The table is cleared once, just before the first row is saved, so a null or empty array
		// leaves existing rows untouched. If the clear throws, is_clear stays true and the next
		// row retries it. A failing row is logged and skipped, and count counts only rows that got
		// through both save and reOpenAlarm. Example: three rows where the second insert fails
		// returns 2. If reOpenAlarm throws after save succeeds, the row stays stored but is not
		// counted.
		int count = 0;
		boolean is_clear = true;
		for( int i = 0; items != null && i < items.length(); i++) {
			JSONObject row = JSONHelper.getJSONObject(items, i);
			Remind item = new Remind();
			item.setId(JSONHelper.getLong(row, "ID"));
			item.setContent(JSONHelper.getString(row, "CONTENT"));	//内容描述
			item.setBeginTime(JSONHelper.getString(row, "BEGIN_TIME"));	//开始时间
			item.setEndTime(JSONHelper.getString(row, "END_TIME")); 	//结束时间
			item.setRepeatType(JSONHelper.getInt(row, "REPEAT_TYPE"));	//重复类型  0：单次；1：每天
			item.setRepeatTimes(JSONHelper.getInt(row, "REPEAT_TIMES"));	//重复次数
			item.setPriority(JSONHelper.getString(row, "PRIORITY"));//优先级
			item.setIsRemind(JSONHelper.getInt(row, "IS_REMIND"));	//是否提醒
			item.setJoinUsers(JSONHelper.getString(row, "JOINUSERS"));//参与人员
			item.setCreateUser(JSONHelper.getString(row, "CREATEUSER"));
			try {
				if (is_clear) {
					clearRemind(db);
					is_clear = false;
				}
				save(db, item);
				alarmHelper.reOpenAlarm(item, context);
				count++;
			} catch (Exception e) {
				Log.e(TAG, "C_CALENDAR同步失败: " + item.getId()  );
				continue;
			}
		}
		
		return count ;
	}
	
	/**
	 * C_CALENDAR 清空数据
	 * @param db
	 */
	public void clearRemind(SQLiteDatabase db) {
		// A null where-clause deletes every row.
		db.delete("C_CALENDAR", null, null);
	}
	
	/**
	 * 保存日历信息到表中
	 * @param db 数据库对象
	 * @param remind 日历信息
	 */
	public void save(SQLiteDatabase db, Remind remind) {
		// Only seven columns are written. CREATEUSER comes from ASFApplication.USER_ID, not from
		// the Remind, and REPEAT_TIMES, PRIORITY and JOINUSERS are left unset. Exceptions reach
		// the caller, which is how sync detects a failed row.
		String sql = "INSERT INTO C_CALENDAR(ID ,CONTENT, BEGIN_TIME, END_TIME, CREATEUSER, REPEAT_TYPE, IS_REMIND )  values( ? , ?, ? , ? , ? , ? , ? )";
		Object[] args = new Object[] {remind.getId(), remind.getContent(), remind.getBeginTime(), remind.getEndTime(), 
				ASFApplication.USER_ID, remind.getRepeatType(), remind.getIsRemind()};
		db.execSQL(sql, args);
	}
	
	/**
	 * 删除数据
	 * @param db 数据库对象
	 * @param item 数据条目
	 */
	public void delete(SQLiteDatabase db, Remind item) {
		// Uses the caller's handle and deletes by ID, so an unknown id changes nothing.
		db.delete("C_CALENDAR", "ID = ?", new String[]{String.valueOf(item.getId())});
	}
	
	/**
	 * 保存日历信息到表中
	 * @param remind 日历信息
	 */
	public void save(Remind remind) {
		// Same insert as the handle-taking save, but on its own DBManager connection. Errors are
		// printed and swallowed.
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "INSERT INTO C_CALENDAR(ID , CONTENT, BEGIN_TIME, END_TIME, CREATEUSER, " +
					"REPEAT_TYPE, IS_REMIND) values(? , ? , ?, ? , ? , ?, ?)";
			Object[] args = new Object[] {remind.getId(), remind.getContent(), remind.getBeginTime(), remind.getEndTime(), 
					ASFApplication.USER_ID, remind.getRepeatType(), remind.getIsRemind()};
			
			db.execSQL(sql, args);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		
	}
	
	/**
	 * 根据日期查询提醒信息
	 * @param date
	 * @return
	 */
	public List<Remind> getDefinition(Date date) {
		List<Remind> list = new ArrayList<Remind>();
		try {
			
			String sql = 
				"SELECT ID, TITLE, CONTENT, BEGIN_TIME, END_TIME, REPEAT_TYPE, REPEAT_TIMES, " +
				"PRIORITY, IS_REMIND, JOINUSERS, CREATEUSER, CREATETIME " +
				" FROM C_CALENDAR WHERE BEGIN_TIME BETWEEN ? AND ? ORDER BY BEGIN_TIME";
			
			SQLiteDatabase db = dbManager.openDatabase();
			
			// BETWEEN includes both bounds, which come from DateUtil. BEGIN_TIME is compared with
			// them as stored, so the bounds must share its format.
			String[] args = new String[] {DateUtil.getDate(date), DateUtil.addDay(date)};
			
			Cursor cursor = db.rawQuery(sql, args);
			
			while(cursor.moveToNext()) {
				list.add(getCalendarDefinition(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return list;
	}
	
	/**
	 * Runs any SELECT whose first eleven columns follow the order getCalendarDefinition expects.
	 * If an exception occurs, the rows read so far are returned.
	 */
	public List<Remind> getDefinition(String sql, String... args) {
		List<Remind> list = new ArrayList<Remind>();
		try {
		
			SQLiteDatabase db = dbManager.openDatabase();
			
			Cursor cursor = db.rawQuery(sql, args);
			
			while(cursor.moveToNext()) {
				list.add(getCalendarDefinition(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return list;
	}
	
	/**
	 * 查询所有提醒信息
	 * @return
	 */
	public List<Remind> getAllDefinition() {
		
		String sql = " SELECT ID, TITLE, CONTENT, BEGIN_TIME, END_TIME, REPEAT_TYPE, REPEAT_TIMES, " +
		"PRIORITY, IS_REMIND, JOINUSERS, CREATEUSER, CREATETIME FROM C_CALENDAR ";
		
		// No bind arguments are given, so args is an empty array.
		return getDefinition(sql);
	}
	
	/**
	 * 获取所有提醒的日期
	 * @return
	 */
	public List<String> getAllRemindString() {
		
		List<String> list = new ArrayList<String>();
		
		try {
			String sql = " SELECT BEGIN_TIME FROM C_CALENDAR ";
			
			SQLiteDatabase db = dbManager.openDatabase();
			
			String[] args = new String[] {};
			
			Cursor cursor = db.rawQuery(sql, args);
			
			while(cursor.moveToNext()) {
				// Keeps the text before the last space, for example "2024-05-01 09:30:00" gives
				// "2024-05-01". Values without a space are skipped.
				String bengin = cursor.getString(0);
				int index = bengin.lastIndexOf(" ");
				if (index > -1) {
					list.add(bengin.substring(0, index));
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return list;
	}
	
	/**
	 * 查询1天内最近的提醒
	 * @return
	 */
	public Remind getRecently() {
		String now = DateHelper.format(DateUtil.getDate(), "yyyy-MM-dd HH:mm:ss");
		String tomorrow = DateUtil.addDay(DateUtil.getDate(), DateUtil.DatePattern3);
		
		// The union takes one-off reminders (REPEAT_TYPE 0) starting between now and tomorrow,
		// plus daily reminders (REPEAT_TYPE 1) whose time of day has not yet passed. b_date is the
		// leading date part and b_time the time of day. The ORDER BY sorts daily reminders under
		// the date bound to ?, so both kinds sort together by date, then time.
		String sql = 
			"SELECT * FROM ( SELECT ID, TITLE, CONTENT, BEGIN_TIME, END_TIME, REPEAT_TYPE, REPEAT_TIMES, " +
			"PRIORITY, IS_REMIND, JOINUSERS, CREATEUSER, CREATETIME , substr(BEGIN_TIME,0,11) as b_date ," +
			" time(substr(BEGIN_TIME,0)) as b_time " +
			"FROM C_CALENDAR WHERE REPEAT_TYPE = 0 AND  BEGIN_TIME>= datetime('" + now + "') AND  " +
			"BEGIN_TIME <= datetime('" + tomorrow + "') " +
			" UNION " +
			"SELECT ID, TITLE, CONTENT, BEGIN_TIME, END_TIME, REPEAT_TYPE, REPEAT_TIMES, " +
			"PRIORITY, IS_REMIND, JOINUSERS, CREATEUSER, CREATETIME , substr(BEGIN_TIME,0,11) as b_date , " +
			"time(substr(BEGIN_TIME,0)) as b_time FROM C_CALENDAR WHERE REPEAT_TYPE = 1 AND  b_time >= time('" + 
			now + "')) c " +
			" ORDER BY CASE WHEN REPEAT_TYPE = 1 THEN ? ELSE b_date END ASC, b_time ASC" ;
		
		// The bound value is today's date, the first ten characters of now.
		List<Remind> list = getDefinition(sql, now.substring(0, 10));
		String sql2 = 
			"SELECT ID, TITLE, CONTENT, BEGIN_TIME, END_TIME, REPEAT_TYPE, REPEAT_TIMES, " +
			"PRIORITY, IS_REMIND, JOINUSERS, CREATEUSER, CREATETIME , substr(BEGIN_TIME,0,11) as b_date , " +
			"time(substr(BEGIN_TIME,0)) as b_time FROM C_CALENDAR WHERE REPEAT_TYPE = 1 ORDER BY b_time ASC" ;
		
		// First fallback: with nothing left today, take the daily reminder with the earliest time
		// of day, which is its next occurrence.
		if (list == null || list.size() <= 0) {
			
			list = getDefinition(sql2);
		}
		
		String sql3 = 
			"SELECT ID, TITLE, CONTENT, BEGIN_TIME, END_TIME, REPEAT_TYPE, REPEAT_TIMES, " +
			"PRIORITY, IS_REMIND, JOINUSERS, CREATEUSER, CREATETIME , substr(BEGIN_TIME,0,11) as b_date , " +
			"time(substr(BEGIN_TIME,0)) as b_time FROM C_CALENDAR WHERE REPEAT_TYPE = 0 AND BEGIN_TIME>= datetime('" + 
			now + "') ORDER BY BEGIN_TIME ASC" ;
		
		// Second fallback: the earliest one-off reminder at or after now, with no upper limit.
		if (list == null || list.size() <= 0) {
			list = getDefinition(sql3);
		}
		
		Remind r = null;
		
		// Returns the first row of whichever query gave results, or null when all three are empty.
		if (list != null && list.size() > 0) {
			r = list.get(0);
		}
		
		return r;
	}
	
	/**
	 * Reads by position: TITLE at index 1, CREATETIME at index 11 and any later columns such as
	 * b_date are ignored. PRIORITY and CREATEUSER are read as numbers and turned back into
	 * strings.
	 */
	private Remind getCalendarDefinition(Cursor cursor) {
		long id = cursor.getLong(0);
		String content = cursor.getString(2);
		String beginTime = cursor.getString(3);
		String endTime = cursor.getString(4);
		int repeatType = cursor.getInt(5);
		int repeatTimes = cursor.getInt(6);
		int priority = cursor.getInt(7);
		int isRemind = cursor.getInt(8);
		String joinUsers = cursor.getString(9);
		long createUser = cursor.getInt(10);
		
		Remind cd = new Remind();
		
		cd.setId(id);
		cd.setContent(content);
		cd.setBeginTime(beginTime);
		cd.setEndTime(endTime);
		cd.setRepeatType(repeatType);
		cd.setRepeatTimes(repeatTimes);
		cd.setPriority(priority + "");
		cd.setIsRemind(isRemind);
		cd.setJoinUsers(joinUsers);
		cd.setCreateUser(createUser + "");
		
		return cd;
	}
	
	/**
	 * 删除提醒数据
	 * @param id
	 */
	public void delete(long id) {
		// Same as the handle-taking delete, but on its own connection, with errors printed and
		// swallowed.
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			db.delete("C_CALENDAR", "ID = ?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}
	
	/**
	 * Rewrites only CONTENT, the two times, REPEAT_TYPE and IS_REMIND of the row matching the
	 * Remind's ID. An unmatched ID changes nothing.
	 */
	public void update(Remind remind) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			
			String sql = "UPDATE C_CALENDAR SET CONTENT=?, BEGIN_TIME=?, END_TIME=?, " +
					"REPEAT_TYPE=?, IS_REMIND=? WHERE ID = ?";
			
			Object[] args = new Object[] {remind.getContent(), remind.getBeginTime(), remind.getEndTime(),
					remind.getRepeatType(), remind.getIsRemind(), remind.getId()};
			
			db.execSQL(sql, args);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}
	
	
}
