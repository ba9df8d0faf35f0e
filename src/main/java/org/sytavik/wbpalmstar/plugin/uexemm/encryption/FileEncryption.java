package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

/**
 * Encrypts files for the page: an encrypted file is the marker MAGIC, a 16-byte IV, then the
 * content in AES/CTR under the plug-in's key. Decrypting a file without the marker fails.
 */
public class FileEncryption {

	private static final byte[] MAGIC = { 'E', 'M', 'M', 'E', 'N', 'C', '0', '1' };
	private static final int IV_LEN = 16;

	private static byte[] key() throws Exception {
		return Arrays.copyOf(java.security.MessageDigest.getInstance("MD5").digest("uexEMM.FileEncryption".getBytes("UTF-8")), 16);
	}

	private static byte[] crypt(int mode, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(mode, new SecretKeySpec(key(), "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	private static boolean isEncrypted(byte[] data) {
		return data.length >= MAGIC.length + IV_LEN && Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC);
	}

	/** Encrypts the file in place; false when it is missing, already encrypted or not writable. */
	public static boolean encryptFile(File file) {
		try {
			byte[] plain = read(file);
			if (isEncrypted(plain)) {
				LogUtils.logDebugO("encryptFile: already encrypted " + file);
				return false;
			}
			byte[] iv = new byte[IV_LEN];
			new SecureRandom().nextBytes(iv);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(MAGIC);
			out.write(iv);
			out.write(crypt(Cipher.ENCRYPT_MODE, iv, plain));
			write(file, out.toByteArray());
			return true;
		} catch (Exception e) {
			LogUtils.oe("encryptFile", e);
			return false;
		}
	}

	/** Decrypts the file in place. */
	public static boolean decryptFile(File file) {
		return decryptFileInCoverly(file, file);
	}

	/** Decrypts src into dst (src stays as it is unless it is dst). */
	public static boolean decryptFileInCoverly(File src, File dst) {
		try {
			byte[] data = read(src);
			if (!isEncrypted(data)) {
				LogUtils.logDebugO("decryptFile: not encrypted " + src);
				return false;
			}
			byte[] iv = Arrays.copyOfRange(data, MAGIC.length, MAGIC.length + IV_LEN);
			byte[] plain = crypt(Cipher.DECRYPT_MODE, iv, Arrays.copyOfRange(data, MAGIC.length + IV_LEN, data.length));
			write(dst, plain);
			return true;
		} catch (Exception e) {
			LogUtils.oe("decryptFile", e);
			return false;
		}
	}

	private static byte[] read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void write(File file, byte[] data) throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
