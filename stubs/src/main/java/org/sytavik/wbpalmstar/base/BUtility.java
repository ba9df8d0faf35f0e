// Stand-in for the hybrid-app engine (not part of this project): storage and widget path helpers.
package org.sytavik.wbpalmstar.base;

import android.os.Environment;

public class BUtility {

	public static boolean sdCardIsWork() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Ends in "/", as callers append file names to it. */
	public static String getSdCardRootPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/**
	 * Turns a page path into a file path: "wgt://" is the widget's folder (widgetPath ends in "/"),
	 * "res://" its resource folder, "file://" a plain file; other paths are relative to the widget.
	 * Every widget type keeps its files the same way here.
	 */
	public static String makeRealPath(String path, String widgetPath, int wgtType) {
		if (path.startsWith("wgt://")) {
			return widgetPath + path.substring("wgt://".length());
		}
		if (path.startsWith("res://")) {
			return widgetPath + "wgtRes/" + path.substring("res://".length());
		}
		if (path.startsWith("file://")) {
			return path.substring("file://".length());
		}
		if (path.startsWith("/")) {
			return path;
		}
		return widgetPath + path;
	}
}
