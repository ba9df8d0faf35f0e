package com.ue.asf.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流帮助类
 */
public class StreamHelper {

	/**
	 * 读取流中的全部内容(UTF-8), 出错返回null
	 */
	public static String streamToString(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(is, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把流写入文件, 返回写入的字节数, 出错返回-1
	 */
	public static long streamToFile2(InputStream is, String path) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return copy(is, out);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	static long copy(InputStream is, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		long total = 0;
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			total += len;
		}
		out.flush();
		return total;
	}
}
