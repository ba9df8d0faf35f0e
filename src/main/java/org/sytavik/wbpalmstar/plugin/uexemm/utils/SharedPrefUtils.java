package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;

/** The plug-in's preference access: AppCanSPreferences' methods, and pairs written at once. */
public class SharedPrefUtils extends AppCanSPreferences {

	/** Writes keys[i] = values[i] for each pair. */
	public static void putStringArray(Context context, String fileName, String[] keys, String[] values) {
		for (int i = 0; i < keys.length; i++) {
			putString(context, fileName, keys[i], values[i]);
		}
	}
}
