// Stand-in for the hybrid-app engine (not part of this project): plug-ins' resource look-ups by name.
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;

public class EUExUtil {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	private static int getResID(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResLayoutID(String name) {
		return getResID(name, "layout");
	}

	public static int getResIdID(String name) {
		return getResID(name, "id");
	}

	public static int getResDrawableID(String name) {
		return getResID(name, "drawable");
	}

	public static int getResColorID(String name) {
		return getResID(name, "color");
	}

	public static int getResStyleID(String name) {
		return getResID(name, "style");
	}

	public static int getResAnimID(String name) {
		return getResID(name, "anim");
	}

	public static int getResStringID(String name) {
		return getResID(name, "string");
	}

	public static String getString(String name) {
		return context.getString(getResStringID(name));
	}

	/** The stand-in installs no client certificate, so there is no password for one. */
	public static String getCertificatePsw(Context ctx, String appId) {
		return null;
	}
}
