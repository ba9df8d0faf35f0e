/*
 * Generates numeric and string identifiers from static state set up in the static block: a
 * 0000-9999 wrap-around sequence, a millisecond counter, a CID counter and a fixed epoch.
 * Timestamp IDs append the next four-digit sequence to either the milliseconds since the epoch or
 * the current time. Each generator that touches shared state is synchronized on the class.
 */
package com.ue.asf;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Random;
import java.util.UUID;

import xsf.util.StringHelper;

/**
 * 全局唯一标识ID生成器
 */
public class ID {
	/**
	 * ID名称
	 */
	public static final String NAME = "ID";

	/**
	 * 分配ID生成器的序列器（0-9999循环）
	 */
	private static int sequence = 0;

	/**
	 * 分在区划的起始ID
	 */
	public static int CID_4 = 1000;

	/**
	 * 防止重复GUID生成器
	 */
	private static long counter = new GregorianCalendar().getTimeInMillis();

	/**
	 * CID序列，初值为启动时距起始时刻的毫秒差
	 */
	private static long cidSequence = 0L;

	/**
	 * 起始ID值
	 */
	private static long cidBase = 0L;

	/**
	 * 起始时刻（2008年2月1日，取当前时分秒）的毫秒数
	 */
	private static long epochMillis = 0;

	private static Random random;

	static {
		Calendar cale = Calendar.getInstance();
		cale.set(2008, 1, 1);
		epochMillis = cale.getTimeInMillis();
		cidSequence = System.currentTimeMillis() - epochMillis;
		// With the initial CID_4 this is 1000 × 10 × 10^8 × 1000 = 10^15. CID_4 is read only here,
		// so a later change to CID_4 alters get24bID and get32bID but not getCID16bID.
		cidBase = CID_4 * 10L * 100000000L * 1000L;

		long i = Long.MAX_VALUE;
		System.out.println(i);

		random = new Random();

	}

	/**
	 * 获取0000-9999循环序列
	 * 
	 * @return 0000-9999
	 */
	private synchronized static String nextSequence() {
		// The pre-increment makes the first call return "0001", and after "9999" comes "0000".
		// More than 10000 calls within one millisecond would repeat a timestamp-plus-sequence
		// value.
		if (++sequence > 9999) {
			sequence = 0;
		}
		return StringHelper.padLeft(sequence + "", 4, '0');
	}

	/**
	 * 获取随机数数字直接拼成的数字
	 */
	public synchronized static Long getRandom(int length) {
		String str = "";
		for (int i = 0; i < length; i++) {
			// The first digit is 1-9, so no leading zero is lost when parsing. Length 0 gives an
			// empty string and a NumberFormatException, as can lengths of 19 or more.
			str += (i == 0) ? random.nextInt(9) + 1 : random.nextInt(10);
		}

		return new Long(str);

	}

	/**
	 * 获取6bID
	 * 
	 * @return 6bID
	 */
	public synchronized static Long get6bID() {
		return getRandom(6);
	}

	/**
	 * 获取12bID
	 * 
	 * @return 12bID
	 */
	public synchronized static Long get12bID() {
		// Post-increment hands out the counter's current value and then drops its first character,
		// so a 13-digit millisecond count leaves 12 digits.
		String str = counter++ + "";
		str = str.substring(1, str.length());
		return Long.valueOf(str);
	}

	/**
	 * 获取CID 16bID
	 * 
	 * @return 16bID
	 */
	public synchronized static Long getCID16bID() {

		return cidBase + (++cidSequence);
	}

	/**
	 * 获取16bID
	 * 
	 * @return 16bID
	 */
	public synchronized static Long get16bID() {
		return Long.valueOf((System.currentTimeMillis() - epochMillis) + nextSequence());
	}

	/**
	 * 获取18bID
	 * 
	 * @return 18bID
	 */
	public synchronized static BigDecimal get18bID() {
		return new BigDecimal("99" + (System.currentTimeMillis() - epochMillis) + nextSequence());
	}

	/**
	 * 获取24bID
	 * 
	 * @return 24bID
	 */
	public synchronized static BigDecimal get24bID() {
		return new BigDecimal("9999" + CID_4 + System.currentTimeMillis() + nextSequence());
	}

	/**
	 * 获取32bID
	 * 
	 * @return 32bID
	 */
	public synchronized static String get32bID() {
		return "99999999999" + CID_4 + System.currentTimeMillis() + nextSequence();
	}

	/**
	 * 获取GUID（由24bID转换）
	 */
	public synchronized static String getGuid() {
		return get24bID().toString();
	}

	public static String getGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getID() {
		return getGUID();
	}

	public static void main(String[] args) {
		HashSet hs = new HashSet();

		for (long i = 0; i < 1000 * 1000; i++) {
			hs.add(get16bID().longValue());

		}
		System.out.println(hs.size());

	}
}
