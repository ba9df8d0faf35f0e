package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import org.sytavik.wbpalmstar.platform.mam.Rc4Util;

public class HexConverter {

	/** "0a1B" to { 0x0a, 0x1b }. */
	public static byte[] hexStringToBinary(String hex) {
		return Rc4Util.hexToBytes(hex);
	}

	public static String binaryToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
