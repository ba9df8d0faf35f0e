package com.ue.asf.app;

import android.content.Context;

import java.util.HashMap;

/**
 * Posts a notification that opens the target activity when tapped. The work is done by
 * com.ue.oa.util.NotificationUtils; this name hands on to it.
 */
public class NotificationUtils {

	/**
	 * The title is the app's name.
	 */
	public static void notify(Context context, int id, String message, Class<?> clazz) {
		String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		notify(context, id, title, message, clazz);
	}

	public static void notify(Context context, int id, String title, String message, Class<?> clazz) {
		com.ue.oa.util.NotificationUtils.notify(context, id, title, message, clazz);
	}

	public static void notify(Context context, int id, String title, String message, Class<?> clazz,
			HashMap<String, Object> extras) {
		com.ue.oa.util.NotificationUtils.notify(context, id, title, message, clazz, extras);
	}
}
