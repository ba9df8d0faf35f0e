package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Erasing an app's data on the server's order, and file names. */
public class FileUtils {

	/** The plug-in's own preference files, which an erase keeps. */
	private static final List<String> EMM_PREFS = Arrays.asList("app", "accessToken", "domainId", "bindDevice",
			"reportResult", "widgetStatus", "gridlist", "cert_infor", "loginPropertyResult", "widgetOneConfig");

	/** Deletes the main app's files, databases, caches, widget folder and preferences, except EMM's own. */
	public static void eraseMainAppData(Context context, String widgetPath) {
		if (!TextUtils.isEmpty(widgetPath)) {
			delete(new File(widgetPath));
		}
		File dataDir = context.getFilesDir().getParentFile();
		for (String name : new String[] { "files", "databases", "cache", "app_webview" }) {
			delete(new File(dataDir, name));
		}
		File[] prefs = new File(dataDir, "shared_prefs").listFiles();
		for (int i = 0; prefs != null && i < prefs.length; i++) {
			String name = prefs[i].getName().replace(".xml", "");
			if (!EMM_PREFS.contains(name)) {
				context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
			}
		}
	}

	/** Deletes a sub widget's folder and its preferences. */
	public static void eraseSubAppData(Context context, String appId) {
		delete(new File(context.getFilesDir(), "widgets/" + appId));
		context.getSharedPreferences("saveData" + appId, Context.MODE_PRIVATE).edit().clear().commit();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** The extension of the URL's file name, or def when it has none. */
	public static String getFileExtension(String url, String def) {
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : def;
	}
}
