package com.ue.oa.util;

import android.content.Context;

import com.ue.asf.app.ASFApplication;
import com.ue.oa.user.dao.SettingDAO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理: writes the stack trace to the crash log and records the crash time, then hands
 * the exception on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
			LogUtil.print(ASFApplication.getWorkDir() + LogUtil.LOG_FILE_CRASH, time + "\n" + Utils.getStackTraceString(ex));
			new SettingDAO(context).saveLastCrashTime(time);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
