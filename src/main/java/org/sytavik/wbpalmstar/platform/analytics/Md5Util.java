package org.sytavik.wbpalmstar.platform.analytics;

import java.security.MessageDigest;

/** MD5 signatures of the MAM protocol: lower-case hex of the parts joined together (UTF-8). */
public final class Md5Util {

	public static String md5(String... parts) {
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(part);
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The same signature under the name the newer tasks use. */
	public static String sign(String... parts) {
		return md5(parts);
	}
}
