package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

import java.security.MessageDigest;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.HexConverter;

public class MD5Encryption {

	/** The MD5 of the text's UTF-8 bytes, in lower-case hex. */
	public static String getMD5Code(String text) {
		try {
			return HexConverter.binaryToHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
