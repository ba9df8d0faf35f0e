package xsf;

import java.util.Date;

import xsf.util.DateHelper;

/**
 * 值转换: null或不能转换时返回默认值
 */
public class Value {

	private static String text(Object value) {
		return value == null ? null : value.toString().trim();
	}

	public static int getInt(Object value) {
		return getInt(text(value), 0);
	}

	public static int getInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			try {
				return (int) Double.parseDouble(value.trim());
			} catch (Exception e1) {
				return defaultValue;
			}
		}
	}

	public static Integer getInteger(Object value) {
		return Integer.valueOf(getInt(value));
	}

	public static Long getLong(Object value) {
		return Long.valueOf(getLong(text(value), 0L));
	}

	public static long getLong(String value, long defaultValue) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			try {
				return (long) Double.parseDouble(value.trim());
			} catch (Exception e1) {
				return defaultValue;
			}
		}
	}

	public static double getDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0D;
		}
	}

	public static float getFloat(String value) {
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return 0F;
		}
	}

	/**
	 * "true"/"1"/"yes"(不分大小写)为真
	 */
	public static Boolean getBoolean(Object value) {
		return Boolean.valueOf(getBoolean(text(value), false));
	}

	public static boolean getBoolean(String value, boolean defaultValue) {
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		String v = value.trim();
		if ("true".equalsIgnoreCase(v) || "1".equals(v) || "yes".equalsIgnoreCase(v)) {
			return true;
		} else if ("false".equalsIgnoreCase(v) || "0".equals(v) || "no".equalsIgnoreCase(v)) {
			return false;
		}
		return defaultValue;
	}

	public static Date getDate(Object value) {
		if (value instanceof Date) {
			return (Date) value;
		} else if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		return DateHelper.parse(text(value));
	}

	public static String getString(Object value) {
		return getString(value, null);
	}

	public static String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}
}
