package xsf.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期帮助类
 */
public class DateHelper {

	public static final String DATE_PATTERN = "yyyy-MM-dd";
	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final String[] PATTERNS = { DATETIME_PATTERN, "yyyy-MM-dd HH:mm", DATE_PATTERN, "HH:mm:ss", "HH:mm" };

	public static String format(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 把日期文本按pattern重新格式化, 不能解析时原样返回
	 */
	public static String format(String text, String pattern) {
		Date date = parse(text);
		return date != null ? format(date, pattern) : text;
	}

	/**
	 * 依次按"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss", "HH:mm"解析
	 */
	public static Date parse(String text) {
		if (StringHelper.isNullOrEmpty(text)) {
			return null;
		}
		for (String pattern : PATTERNS) {
			Date date = parse(text.trim(), pattern);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	public static Date parseDate(String text) {
		return parse(text, DATE_PATTERN);
	}

	public static Date parseDateTime(String text) {
		return parse(text, DATETIME_PATTERN);
	}

	private static Date parse(String text, String pattern) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 当前时间, 格式"yyyy-MM-dd HH:mm:ss"
	 */
	public static String getToDayLongString() {
		return format(new Date(), DATETIME_PATTERN);
	}

	public static String toDescription(Date date) {
		return toDescription(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 日期描述: 今天显示"今天 HH:mm", 昨天显示"昨天 HH:mm", 其他按pattern格式化
	 */
	public static String toDescription(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long today = day.getTimeInMillis();
		long time = date.getTime();
		if (time >= today && time < today + 24L * 3600 * 1000) {
			return "今天 " + format(date, "HH:mm");
		} else if (time >= today - 24L * 3600 * 1000 && time < today) {
			return "昨天 " + format(date, "HH:mm");
		}
		return format(date, pattern);
	}

	/**
	 * 日期文本的描述, 不能解析时原样返回
	 */
	public static String toDescription(String text, String pattern) {
		Date date = parse(text);
		return date != null ? toDescription(date, pattern) : text;
	}
}
