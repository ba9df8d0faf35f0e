// Stand-in for the Sangfor SSL VPN SDK (not served by any registry): address helper.
package com.sangfor.ssl.common;

public class VpnCommon {

	/**
	 * "a.b.c.d" as the number a*2^24 + b*2^16 + c*2^8 + d.
	 */
	public static long ipToLong(String ip) {
		long value = 0;
		for (String part : ip.split("\\.")) {
			value = (value << 8) + Integer.parseInt(part);
		}
		return value;
	}
}
