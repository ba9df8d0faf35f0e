package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

import java.util.Arrays;

import org.sytavik.wbpalmstar.platform.mam.Rc4Util;

/** RC4 over the first len bytes of data; the same call encrypts and decrypts. */
public class RC4Encryption {

	public static byte[] os_decrypt(byte[] data, int len, String key) {
		return Rc4Util.rc4Crypt(Arrays.copyOf(data, len), key);
	}

	public static byte[] os_encrypt(byte[] data, int len, String key) {
		return os_decrypt(data, len, key);
	}
}
