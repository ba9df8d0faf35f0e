/*
 * Stores documents as a 20-byte header of 0xFF bytes followed by the content, with each byte XORed
 * against a fixed key. It converts between that format and WPS client streams. saveFile writes the
 * header and the encoded bytes; openFile detects the header with isEncryptFile, skips it and
 * decodes the rest, or streams a plain file unchanged. XOR with the same key twice restores a
 * byte, so encrypting and decrypting are the same step.
 */
package com.ue.asf.wps.util;

import android.os.RemoteException;

import cn.wps.moffice.client.OfficeInputStream;
import cn.wps.moffice.client.OfficeOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class EncryptClass {

	// 加解密使用的异或值
	private final static byte key = 122;

	/**
	 * Only the first length bytes change, so the unused tail of a partly filled buffer is left
	 * alone.
	 */
	private static void encryptBuffer(byte[] in, int length) {
		if (in != null && length > 0)
			for (int i = 0; i < length; i++)
				in[i] ^= key;
	}

	private static void decryptBuffer(byte[] in, int length) {
		if (in != null && length > 0)
			for (int i = 0; i < length; i++) {
				in[i] ^= key;
			}
	}

	/**
	 * 根据读取前20个文件头来判断是不是加密文件。
	 */
	public static boolean isEncryptFile(String fileName) {
		boolean result = false;

		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists()) {
				long len = file.length();
				// A file shorter than 20 bytes is always treated as plain.
				if (len >= 20) {
					byte[] buf = new byte[20];
					try {
						// A short read leaves the remaining bytes at 0, which fails the check
						// below.
						new FileInputStream(file).read(buf);
					} catch (IOException e) {
						e.printStackTrace();
					}

					result = true;
					for (int i = 0; i < 20; i++) {
						// -1 is the signed Java value of the byte 0xFF.
						if (buf[i] != -1) {
							result = false;
							break;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 读取文件写入WPS的输出流, 加密文件跳过文件头并解密.
	 */
	public static int openFile(String fileName, OfficeOutputStream outputStream)
			throws RemoteException {
		// Returns 0 on success and -1 on an IOException.
		int result = 0;

		boolean isEncrypt = isEncryptFile(fileName);

		int len = 0;
		byte[] buf = new byte[64 * 1024];
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(new File(fileName));
			if (isEncrypt) {
				// Discards the 20-byte header so that only content is decoded.
				inputStream.read(new byte[20]);
			}
			while (true) {
				len = inputStream.read(buf);
				if (len <= 0) {
					break;
				}
				if (isEncrypt)
					decryptBuffer(buf, len);

				outputStream.write(buf, 0, len);
			}
			inputStream.close();
			// The WPS output stream is closed here, so the caller must not write to it afterwards.
			outputStream.close();
		} catch (IOException e) {
			result = -1;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将WPS的输入流加密后写入文件, 文件头为20个0xFF.
	 */
	public static int saveFile(OfficeInputStream inputStream, String fileName)
			throws RemoteException {
		// Stays -1 when inputStream is null or writing fails.
		int result = -1;

		if (inputStream != null) {
			int len = 0;
			byte[] buf = new byte[64 * 1024];
			FileOutputStream outputStream;
			try {
				outputStream = new FileOutputStream(fileName);

				byte[] head = new byte[20];
				for (int i = 0; i < 20; i++)
					head[i] = (byte) 0xFF;

				outputStream.write(head);

				int[] outLen = new int[1];
				int res;
				while (true) {
					// read stores the byte count in outLen[0]; the loop ends on a negative result
					// or a count of zero.
					res = inputStream.read(buf, outLen);
					if (res < 0 || outLen[0] <= 0)
						break;
					encryptBuffer(buf, outLen[0]);
					outputStream.write(buf, 0, outLen[0]);
				}

				result = 0;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
