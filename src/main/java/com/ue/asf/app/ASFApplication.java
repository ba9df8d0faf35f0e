package com.ue.asf.app;

import android.app.Application;
import android.os.Environment;

/**
 * Base application of the framework. The public static fields are the program's settings: the
 * application sets some of them on start, and PropertyUtil sets them by reflection from the
 * properties files, so they stay public, static and not final.
 */
public class ASFApplication extends Application
{

	public static ASFApplication self;

	public static String PACKAGE_NAME = "";

	/**
	 * Name of the program; the work directory and the preferences are named after it.
	 */
	public static String NAME = "asf";

	public static double VERSION = 1.0;

	public static float DATA_VERSION = 0;

	public static String SERVER_BASE_URL = "";

	public static String ACTIVITY_URL = "";

	public static String USER_ID = "";

	public static String USER_NAME = "";

	public static String LOGIN_NAME = "";

	public static String PASSWORD_KEY = "";

	public static int LOGO_RESID;

	public static boolean IS_REMIND = true;

	public static boolean IS_NIGHT_REMIND = false;

	public static boolean IS_VIBRATE_REMIND = true;

	public static int REMIND_SOUND_ID;

	/**
	 * 工作目录, e.g. "/sdcard/oa/". Ends with "/".
	 */
	public static String getWorkDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + NAME + "/";
	}

	/**
	 * 临时目录: "temp/" in the work directory. Ends with "/".
	 */
	public static String getTempDir()
	{
		return getWorkDir() + "temp/";
	}

	/**
	 * 数据库目录, where the application's databases are opened. Ends with "/".
	 */
	public static String getDataBaseDir()
	{
		if (self != null)
		{
			return self.getDatabasePath(NAME).getParent() + "/";
		}
		return "/data/data/" + PACKAGE_NAME + "/databases/";
	}

	/**
	 * Makes a URL relative to the server (e.g. "upload/a.mp3" or "/upload/a.mp3") absolute against
	 * SERVER_BASE_URL. Absolute URLs are returned as they are.
	 */
	public static String parseURL(String url)
	{
		if (url == null || url.indexOf("://") > 0)
		{
			return url;
		}
		String base = SERVER_BASE_URL == null ? "" : SERVER_BASE_URL;
		if (base.endsWith("/") && url.startsWith("/"))
		{
			return base + url.substring(1);
		}
		if (!base.endsWith("/") && !url.startsWith("/"))
		{
			return base + "/" + url;
		}
		return base + url;
	}
}
