package xsf.crypto;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件的BASE64编码与解码
 */
public class BASE64 {

	public static String encodeFile(String path) {
		return encodeFile(new File(path));
	}

	/**
	 * 文件内容编码为BASE64, 出错返回null
	 */
	public static String encodeFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int offset = 0;
			int len;
			while (offset < bytes.length && (len = in.read(bytes, offset, bytes.length - offset)) != -1) {
				offset += len;
			}
			return Base64.encodeToString(bytes, 0, offset, Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * BASE64解码后写入文件, 成功返回true
	 */
	public static boolean decodeFile(String base64, File file) {
		OutputStream out = null;
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(bytes);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
