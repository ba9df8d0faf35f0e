/*
 * Holds mutable static timings in milliseconds; for example 3 * 60 * 1000 = 180000 ms for the
 * session timeout.
 */
package com.ue.oa.config;

/**
 * 固化时间(时间均为毫秒);
 */

public class FinalTime {
	//session的刷新时间
	public static long TIME_XFORM_SESSION_TIMEOUT = 3 * 60 * 1000;
	/**
	 * 1 * 60 * 1000 = 60000 ms, one minute.
	 */
	public static long TIME_DATA_REFRESH = 1 * 60 * 1000;
	//从服务器接收数据的刷新时间
	public static long TIME_DEVICE_REFRESH = 5 * 1000;
	//检查更新的延时
	public static long TIME_CHECK_UPDATE = 5 * 1000;
	//本地时间与服务器时间的偏差
	public static long timeOffset = 0L;
}
