package com.ue.asf.util;

import android.content.Context;
import android.os.Environment;

import com.ue.oa.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件帮助类
 */
public class FileHelper {

	/**
	 * 读取assets中文件的内容(UTF-8), 出错返回null
	 */
	public static String getAssetsFileContext(Context context, String fileName) {
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			return StreamHelper.streamToString(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(is);
		}
	}

	/**
	 * 读取文件内容(UTF-8), 文件不存在或出错返回null
	 */
	public static String getFileContent(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			return StreamHelper.streamToString(is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(is);
		}
	}

	public static void setFileContent(String path, String content) {
		setFileContent(new File(path), content);
	}

	/**
	 * 写入文件内容(UTF-8), 覆盖原内容
	 */
	public static void setFileContent(File file, String content) {
		OutputStream out = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			if (content != null) {
				out.write(content.getBytes("UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 复制文件, 目标存在且不覆盖时返回false
	 */
	public static boolean copyFile(String source, String target, boolean overwrite) {
		File sourceFile = new File(source);
		File targetFile = new File(target);
		if (!sourceFile.isFile() || (targetFile.exists() && !overwrite)) {
			return false;
		}
		try {
			return copyAndCloseStream(new FileInputStream(sourceFile), targetFile);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 复制raw资源到文件, 目标存在且不覆盖时返回false
	 */
	public static boolean copyRawFile(Context context, int rawId, File target, boolean overwrite) {
		if (target.exists() && !overwrite) {
			return false;
		}
		try {
			return copyAndCloseStream(context.getResources().openRawResource(rawId), target);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 把流写入文件并关闭流
	 */
	public static boolean copyAndCloseStream(InputStream in, File target) {
		OutputStream out = null;
		try {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			out = new FileOutputStream(target);
			StreamHelper.copy(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * SD卡根目录, 以"/"结尾
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/**
	 * 用其他应用按文件类型打开文件
	 */
	public static void openFile(Context context, File file) {
		FileUtils.openFile(context, file);
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
