package com.ue.oa.setting.util;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件大小与删除.
 */
public class FileSizeUtil {

	/**
	 * 文件或文件夹大小, e.g. "0B", "12.5KB", "3.2MB".
	 */
	public static String getAutoFileOrFilesSize(String path) {
		return formatFileSize(getSize(new File(path)));
	}

	private static long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	private static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.0");
		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 删除文件夹下所有文件; with deleteThisPath the folder itself goes too.
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) throws IOException {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFolderFile(child.getAbsolutePath(), true);
				}
			}
		}
		if (deleteThisPath && file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + path);
		}
	}
}
