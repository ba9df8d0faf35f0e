/*
 * Static date helpers for the calendar: pattern constants, Date and String conversions,
 * zero-padded field and weekday text, comparisons, day-gap labels, repeat-type labels and
 * reminder-time shifts. The SimpleDateFormat-based methods create a new formatter per call, using
 * the default locale and time zone. Others delegate to xsf DateHelper. Repeat types map 0 to
 * single, 1 to daily and 2 to workdays.
 */
package com.ue.oa.calendar.util;

import com.ue.oa.calendar.entity.Remind;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import xsf.Value;
import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class DateUtil {

	public static String DatePattern0 = "HH:mm";

	public static String DatePattern1 = "yyyy-MM-dd";

	public static String DatePattern2 = "yyyy-MM-dd HH:mm";

	public static String DatePattern3 = "yyyy-MM-dd HH:mm:ss";

	public static String DatePattern4 = "HH:mm:ss";

	  /**
	    * Convert a date to a string using the given date format
	    * @param date 时间 
	    * @param aMask 时间格式
	    * @return
	    */
	  public static String convertDateToString(Date date, String aMask) {
	        String returnValue = "";
	        
	        // A null date gives an empty string.
	        if (date != null) {
	            SimpleDateFormat df = new SimpleDateFormat(aMask);
	            returnValue = df.format(date);
	        }
	        return returnValue;
	    }	
	
	/**
	 * Convert a string to a date using the given date format
	 * @param strDate 
	 * @param aMask 
	 * @return Date
	 */
	public static Date convertStringToDate(String strDate, String aMask){        
        SimpleDateFormat df;
        Date returnValue = null;
        
        // A null or unparseable string returns null, and parse errors are only printed.
        if (strDate != null){
        	try{
	            df = new SimpleDateFormat(aMask);
	            returnValue = df.parse(strDate);
        	} catch (ParseException e) {
                e.printStackTrace();
			}
        }      
        
        return returnValue;
    }
	
	/**
	 * 获取某年某月的总天数
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getMonthDays(int year, int month) {
		int days;

		// month is zero-based as in Calendar.MONTH, so 1 means February. For example, (2000, 1)
		// gives 29 because 2000 divides by 400, and (1900, 1) gives 28 because 1900 divides by 100
		// but not by 400. A month outside 0 to 11 returns 0.
		switch (month + 1) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;

		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;

		case 2:
			days = 28;
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				days = 29;
			}
			break;
		default:
			days = 0;
		}
		return days;
	}

	/**
	 * 比较两个日期是否相同（不包括时分秒）
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean equalsDate(Date date1, Date date2) {
		if (date1 != null && date2 != null) {
			// Uses the deprecated Date getters, which read fields in the default time zone. A null
			// on either side returns false.
			if ( date1.getYear() == date2.getYear() 
					&& date1.getMonth() == date2.getMonth() 
					&& date1.getDate() == date2.getDate() ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取年、月、日、时、分、星期信息
	 * @param cal
	 * @param type : 0-年 1-月 2-日 3-时 4-分 5-星期
	 * @return
	 */
	public static String getDateInfo(Calendar cal, int type) {
		// 年月日星期
		String text = "";

		// The month is shifted from zero-based. Fields other than year and weekday are padded to
		// two digits, and an unknown type returns an empty string.
		switch (type) {

		case 0:
			text = Integer.toString(cal.get(Calendar.YEAR));
			break;
		case 1:
			text = addZero(cal.get(Calendar.MONTH) + 1);
			break;
		case 2:
			text = addZero(cal.get(Calendar.DATE));
			break;
		case 3:
			text = addZero(cal.get(Calendar.HOUR_OF_DAY));
			break;
		case 4:
			text = addZero(cal.get(Calendar.MINUTE));
			break;
		case 5:
			text = getWeek(cal.get(Calendar.DAY_OF_WEEK));
			break;
		default:
			break;
		}

		return text;
	}

	/**
	 * 获取年份月份日期星期
	 * @param cal
	 * @return
	 */
	public static String[] getToday(Calendar cal) {
		// Returns year, two-digit month, two-digit day and weekday name, in that order.
		// DAY_OF_WEEK 1 is Sunday.
		String[] date = new String[4];

		// 年月日星期
		int year = cal.get(Calendar.YEAR); // 年
		int month = cal.get(Calendar.MONTH) + 1; // 月
		int day = cal.get(Calendar.DATE); // 日
		int week = cal.get(Calendar.DAY_OF_WEEK); // 星期

		date[0] = Integer.toString(year);
		date[1] = addZero(month);
		date[2] = addZero(day);

		String weekStr = "";

		switch (week) {
		case 1:
			weekStr = "星期天";
			break;
		case 2:
			weekStr = "星期一";
			break;
		case 3:
			weekStr = "星期二";
			break;
		case 4:
			weekStr = "星期三";
			break;
		case 5:
			weekStr = "星期四";
			break;
		case 6:
			weekStr = "星期五";
			break;
		case 7:
			weekStr = "星期六";
			break;
		default:
			break;

		}
		date[3] = weekStr;

		return date;
	}

	/**
	 * 日期时间分钟的数据处理
	 * @param i
	 * @return
	 */
	public static String addZero(int i) {
		String str;

		// Pads values below 10 only: 5 becomes "05" and 12 stays "12".
		if (i < 10) {
			str = "0" + i;
		} else {
			str = Integer.toString(i);
		}

		return str;
	}

	/**
	 * 星期的字符串转换
	 * @return
	 */
	private static String getWeek(int week) {
		String weekStr = "";

		switch (week) {

		case 1:
			weekStr = "星期天";
			break;
		case 2:
			weekStr = "星期一";
			break;
		case 3:
			weekStr = "星期二";
			break;
		case 4:
			weekStr = "星期三";
			break;
		case 5:
			weekStr = "星期四";
			break;
		case 6:
			weekStr = "星期五";
			break;
		case 7:
			weekStr = "星期六";
			break;
		default:
			break;

		}

		return weekStr;
	}

	public static String getDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
	
	public static String getDate(Date date,String pattern) {
		SimpleDateFormat  format = new SimpleDateFormat(pattern);
		return format.format(date);
	}
	
	public static Date getDate() {
		Date date = new Date(System.currentTimeMillis());
		return date;
	}
	
	public static String createDate(String text,String pattern) {
		return DateHelper.format(text, pattern);
	}



	/**
	 * True only when firstTime is strictly earlier than secondTime. Both must use yyyy-MM-dd
	 * HH:mm:ss, and equal times give false.
	 */
	public static boolean DateCompare(String firstTime,String secondTime) {
		SimpleDateFormat sdf = new SimpleDateFormat(DatePattern3);
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(firstTime);
			d2 = sdf.parse(secondTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (d1.before(d2) && !d1.equals(d2))
			return true;
		else
			return false;

	}


	/**
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean DateCompare(Date d1, Date d2) {

		if (d1.before(d2) && !d1.equals(d2))
			return true;
		else
			return false;

	}
	
	public static String setRepeat(int repeatType) {
		String repeat;
		// Unknown types fall back to the single-occurrence label.
		if (repeatType == 0) {
			repeat = "单次";
		} else if (repeatType == 1) {
			repeat = "每天";
		} else if (repeatType == 2) {
			repeat = "工作日";
		} else {
			repeat = "单次";
		}
		return repeat;
	}
	
	
	public static int setRepeat(String repeatType) {
		int repeat;
		// repeatType must be non-null; labels that match none of the three map to 0.
		if(repeatType.equals("单次")) {
			repeat = 0;
		} else if (repeatType.equals("每天")) {
			repeat = 1;
		} else if (repeatType.equals("工作日")) {
			repeat = 2;
		} else {
			repeat = 0;
		}
		return repeat;
	}
	
	public static String getTimeGap(Date date1, Date date2){
		String result= null;
		if (date1 != null && date2 != null) {
			// Both dates are cut to yyyy-MM-dd first, so the gap counts calendar days. For
			// example, date1 three days after date2 gives 259200000 ms, which becomes "3天前". Equal
			// days give "当天", and a null input gives null.
			Date temp1 = DateHelper.parseDate(DateHelper.format(date1, DateUtil.DatePattern1));
			Date temp2 = DateHelper.parseDate(DateHelper.format(date2, DateUtil.DatePattern1));
			long gap =temp1.getTime()- temp2.getTime();
			if (gap  > 0) {
				long day = Math.abs(gap)/1000/60/60/24;
				result = day +  "天前";
			} else if (gap  == 0) {
				result = "当天";
			} else {
				long day =Math.abs(gap)/1000/60/60/24;
				result = day + "天后";
			}
		}

		return result;
	}
		
		
	public static Date forwardHours(Date date){
		long time ; 
		Date date1;
		if (date != null) {
			// 7200000 ms is two hours. A null date yields the current time instead.
			time = date.getTime() - 7200000L; // 提前两小时
			date1 = new Date(time);
		} else {
			date1 = DateUtil.getDate();
		}
		return date1;
	}
	
	
	//时间格式转化
	public static String formatDate(String datetime) {
		// Keeps only the HH:mm of datetime and prefixes today's date, giving yyyy-MM-dd HH:mm.
		String date = DateHelper.format(DateUtil.getDate(),DatePattern1);
		String time  = DateHelper.format(datetime,DatePattern0);
		return date + " " + time;
	}
	
	
	public static int setHours(String time){
		int i=0;
		int hours = 0;
		if (StringHelper.isNotNullAndEmpty(time)) {
			// Passes the text before the first colon to Value.getInt, so "08:30" passes "08".
			// Empty input, no colon or a leading colon gives 0.
			i = time.indexOf(":");
			if (i > 0) {
				hours = Value.getInt(time.substring(0, i));
			}
		}
		return hours;
	}
	
	
	public static int setMinute(String time){
		int i=0;
		int minute = 0;
		if (StringHelper.isNotNullAndEmpty(time)) {
			i = time.indexOf(":");
			if (i > 0) {
				// Takes everything after the first colon, so "08:30:15" passes "30:15".
				minute = Value.getInt(time.substring(i+1));
			}
		}
		return minute;
	}
	
	
	//根据提醒转化交互数据
	public static String transform(Remind remind){
		String beginTime;
		if(remind != null){
			int type = remind.getRepeatType();
			beginTime = remind.getBeginTime();
			// Daily reminders read "每天 " followed by today's date and the HH:mm. Other types show
			// the begin time unchanged, and a null reminder gives an empty string.
			if(type == 1){
				beginTime = "每天 "+ DateUtil.formatDate(beginTime);
			}
		}else{
			beginTime = "";
		}
		return beginTime;
	}
	
	
	public static String addDay(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);   
		// Calendar rolls over month and year ends: the 31st of a 31-day month becomes the 1st of
		// the next month. The result is formatted as yyyy-MM-dd.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return DateUtil.getDate(calendar.getTime());
	}
	
	public static String addDay(Date date,String pattern){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);   
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return DateUtil.getDate(calendar.getTime(),pattern);
	}
	
	public static Date addHour(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Adding through Calendar.HOUR moves the time forward by exactly one hour, across day
		// boundaries when needed.
		calendar.add(Calendar.HOUR, 1);
		return calendar.getTime();
	}
}
