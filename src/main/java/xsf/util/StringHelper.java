package xsf.util;

import java.util.Collection;

/**
 * 字符串帮助类
 */
public class StringHelper {

	/**
	 * 不为null且去掉首尾空格后不为空
	 */
	public static boolean isNotNullAndEmpty(Object value) {
		return !isNullOrEmpty(value);
	}

	/**
	 * 为null或去掉首尾空格后为空
	 */
	public static boolean isNullOrEmpty(Object value) {
		return value == null || value.toString().trim().length() == 0;
	}

	/**
	 * 数组为null或没有元素
	 */
	public static boolean isNullOrEmpty(Object[] values) {
		return values == null || values.length == 0;
	}

	/**
	 * 用分隔符连接集合中的元素
	 */
	public static String join(String separator, Collection<?> values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (Object value : values) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * 连接字符串: a为空时返回b, 否则返回a+separator+b, 如"x,y"
	 */
	public static String linkString(String a, String separator, String b) {
		if (isNullOrEmpty(a)) {
			return b;
		}
		return a + separator + b;
	}

	/**
	 * 左补齐到指定长度
	 */
	public static String padLeft(String value, int width, char pad) {
		StringBuilder sb = new StringBuilder(value == null ? "" : value);
		while (sb.length() < width) {
			sb.insert(0, pad);
		}
		return sb.toString();
	}
}
