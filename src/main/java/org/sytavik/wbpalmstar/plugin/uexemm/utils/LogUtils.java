package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * The plug-in's log: debug lines (logDebug), lines that always go out (the "O" variants) and
 * errors, tagged with the app's package. outputLogcatInfo writes the log to a file.
 */
public class LogUtils {

	private static final String TAG = "uexEMM";
	private static final int KEPT_LINES = 2000;
	private static final boolean DEBUG = true;
	private static String packageName = "";
	/** The lines logged in this process, newest last, for outputLogcatInfo. */
	private static final LinkedList<String> lines = new LinkedList<String>();

	public static void setPackageName(String name) {
		packageName = name;
	}

	private static void keep(String level, String msg) {
		synchronized (lines) {
			lines.add(SystemTime.getSpecialFormatTime("MM-dd HH:mm:ss.SSS") + " " + level + "/" + TAG + ": " + msg);
			if (lines.size() > KEPT_LINES) {
				lines.removeFirst();
			}
		}
	}

	public static void logDebug(String msg) {
		logDebug(DEBUG, msg);
	}

	public static void logDebug(boolean debug, String msg) {
		if (debug) {
			Log.d(TAG, packageName + " " + msg);
			keep("D", msg);
		}
	}

	/** Logged whatever the debug switch says. */
	public static void logDebugO(String msg) {
		Log.i(TAG, packageName + " " + msg);
		keep("I", msg);
	}

	public static void o(String msg) {
		logDebugO(msg);
	}

	public static void logError(String msg) {
		if (DEBUG) {
			logErrorO(msg);
		}
	}

	public static void logErrorO(String msg) {
		Log.e(TAG, packageName + " " + msg);
		keep("E", msg);
	}

	public static void oe(String where, Exception e) {
		logErrorO(where + ": " + e);
	}

	/**
	 * Writes the device log (logcat), or where the device gives none this plug-in's own lines, to
	 * emmlog_&lt;time&gt;.txt in the app's external files folder (its files folder without one).
	 * Returns the file, or null when it could not be written.
	 */
	public static File outputLogcatInfo(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		File file = new File(dir, "emmlog_" + SystemTime.getSpecialFormatTime("yyyyMMddHHmmss") + ".txt");
		OutputStream out = null;
		try {
			dir.mkdirs();
			out = new FileOutputStream(file);
			if (!copyLogcat(out)) {
				StringBuilder text = new StringBuilder();
				synchronized (lines) {
					for (String line : lines) {
						text.append(line).append('\n');
					}
				}
				out.write(text.toString().getBytes("UTF-8"));
			}
			logDebugO("log written to " + file.getAbsolutePath());
			return file;
		} catch (IOException e) {
			oe("outputLogcatInfo", e);
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean copyLogcat(OutputStream out) {
		Process process = null;
		InputStream in = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
			in = process.getInputStream();
			byte[] buffer = new byte[4096];
			int len;
			int total = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
			}
			return total > 0;
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
	}
}
