package com.ue.oa.calendar.util;

import android.icu.util.TimeZone;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The Chinese (lunar) calendar of a Gregorian date, 1901 to 2100, in China time: lunar year (stem and
 * branch, zodiac animal), month (with leap months) and day from the platform's android.icu
 * ChineseCalendar; the 24 solar terms from the sun's apparent longitude; and the lunar festivals
 * and Gregorian holidays shown in the month grid.
 */
public class ChineseCalendar {

	private static final String[] STEMS = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] BRANCHES = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DIGITS = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	/** The solar terms by the sun's apparent longitude, 0° (春分) then every 15°. */
	private static final String[] SOLAR_TERMS = { "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
			"处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰" };
	private static final java.util.TimeZone CHINA = java.util.TimeZone.getTimeZone("GMT+08:00");

	private int gregorianYear, gregorianMonth, gregorianDay;
	/** The lunar year, as the Gregorian year in which it begins. */
	private int chineseYear;
	private int chineseMonth;
	private boolean leapMonth;
	private int chineseDay;
	private String solarTerm = "";
	private int year;
	private final Map<String, String> holidays = new HashMap<String, String>();

	public void setGregorian(int y, int m, int d) {
		gregorianYear = y;
		gregorianMonth = m;
		gregorianDay = d;
	}

	public void computeChineseFields() {
		int[] lunar = lunar(gregorianYear, gregorianMonth, gregorianDay);
		chineseYear = lunar[0];
		chineseMonth = lunar[1];
		leapMonth = lunar[2] == 1;
		chineseDay = lunar[3];
	}

	/** The solar term that begins on the date set, or none. */
	public void computeSolarTerms() {
		long start = midnight(gregorianYear, gregorianMonth, gregorianDay);
		int before = (int) Math.floor(sunLongitude(start) / 15);
		int after = (int) Math.floor(sunLongitude(start + 86400000L) / 15);
		solarTerm = before != after ? SOLAR_TERMS[after % 24] : "";
	}

	/** The solar term of the date set (computeSolarTerms), or "". */
	public String getDateString() {
		return solarTerm;
	}

	/** The zodiac animal of the lunar year, e.g. "马年". */
	public String getLaoYear() {
		return ANIMALS[(chineseYear - 4) % 12] + "年";
	}

	/** The stem and branch of the lunar year, e.g. "丙午年". */
	public String getNongYear() {
		return STEMS[(chineseYear - 4) % 10] + BRANCHES[(chineseYear - 4) % 12] + "年";
	}

	/** The lunar month of a Gregorian date, e.g. "冬月" or "闰四月". */
	public String getChineseMonth(int y, int m, int d) {
		int[] lunar = lunar(y, m, d);
		return (lunar[2] == 1 ? "闰" : "") + MONTHS[lunar[1] - 1] + "月";
	}

	/** The lunar day of a Gregorian date, e.g. "初一", "十五", "廿三". */
	public String getChineseDay(int y, int m, int d) {
		int day = lunar(y, m, d)[3];
		if (day == 10 || day == 20 || day == 30) {
			return (day == 10 ? "初" : day == 20 ? "二" : "三") + "十";
		}
		return DAY_TENS[day / 10] + DIGITS[day % 10];
	}

	/** The lunar festival on a Gregorian date, or "". */
	public String getNongHoliday(int y, int m, int d) {
		int[] lunar = lunar(y, m, d);
		if (lunar[2] == 1) {
			return "";
		}
		int[] next = lunar(y, m, d + 1);
		if (lunar[1] == 12 && next[1] == 1 && next[3] == 1) {
			return "除夕";
		}
		switch (lunar[1] * 100 + lunar[3]) {
		case 101:
			return "春节";
		case 115:
			return "元宵";
		case 505:
			return "端午";
		case 707:
			return "七夕";
		case 815:
			return "中秋";
		case 909:
			return "重阳";
		case 1208:
			return "腊八";
		default:
			return "";
		}
	}

	public void setYear(int year) {
		this.year = year;
	}

	/** The Gregorian holidays of the year set: fixed dates, and Mother's and Father's Day. */
	public void initHoliday() {
		holidays.clear();
		String[][] fixed = { { "1-1", "元旦" }, { "2-14", "情人节" }, { "3-8", "妇女节" }, { "3-12", "植树节" }, { "5-1", "劳动节" },
				{ "5-4", "青年节" }, { "6-1", "儿童节" }, { "7-1", "建党节" }, { "8-1", "建军节" }, { "9-10", "教师节" },
				{ "10-1", "国庆节" }, { "12-25", "圣诞节" } };
		for (String[] h : fixed) {
			holidays.put(h[0], h[1]);
		}
		holidays.put("5-" + nthSunday(year, Calendar.MAY, 2), "母亲节");
		holidays.put("6-" + nthSunday(year, Calendar.JUNE, 3), "父亲节");
	}

	/** The holiday on a day of the year set (initHoliday), or "". */
	public String getHoliday(int m, int d) {
		String h = holidays.get(m + "-" + d);
		return h == null ? "" : h;
	}

	// ---- computation ----

	/** {lunar year, month 1-12, 1 if a leap month, day} of a Gregorian date (m 1-based; d may overflow). */
	private static int[] lunar(int y, int m, int d) {
		android.icu.util.ChineseCalendar cc = new android.icu.util.ChineseCalendar(TimeZone.getTimeZone("GMT+08:00"));
		cc.setTimeInMillis(midnight(y, m, d) + 12 * 3600000L);
		int month = cc.get(android.icu.util.ChineseCalendar.MONTH) + 1;
		// EXTENDED_YEAR counts from 2637 BC; the lunar year begins in Gregorian year EXTENDED_YEAR - 2637
		int lunarYear = cc.get(android.icu.util.ChineseCalendar.EXTENDED_YEAR) - 2637;
		return new int[] { lunarYear, month, cc.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH),
				cc.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH) };
	}

	private static long midnight(int y, int m, int d) {
		GregorianCalendar g = new GregorianCalendar(CHINA);
		g.clear();
		g.set(y, m - 1, d);
		return g.getTimeInMillis();
	}

	/** The sun's apparent ecliptic longitude in degrees [0, 360) at a time (low-precision solar theory). */
	static double sunLongitude(long millis) {
		double t = (millis / 86400000.0 + 2440587.5 - 2451545.0) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m) + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
				+ 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
		return ((lambda % 360) + 360) % 360;
	}

	private static int nthSunday(int year, int month, int n) {
		GregorianCalendar g = new GregorianCalendar(year, month, 1);
		int first = (Calendar.SUNDAY - g.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 1;
		return first + (n - 1) * 7;
	}
}
