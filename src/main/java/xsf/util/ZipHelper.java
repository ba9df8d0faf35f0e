package xsf.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 压缩包帮助类
 */
public class ZipHelper {

	/**
	 * 把zip文件解压到目录, 成功返回true
	 */
	public static boolean unzip(String zipPath, String targetDir) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			File dir = new File(targetDir);
			String dirPath = dir.getCanonicalPath();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dir, entry.getName());
				String filePath = file.getCanonicalPath();
				if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
					throw new IOException("Zip entry outside target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
