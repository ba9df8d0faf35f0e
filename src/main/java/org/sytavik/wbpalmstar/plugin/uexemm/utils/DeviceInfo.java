package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.os.Build;

import java.io.File;

public class DeviceInfo {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/data/local/bin/su", "/data/local/xbin/su", "/data/local/su" };

	/** Rooted: a build signed with test keys, or an su binary on the device. */
	public static boolean deviceBeRoot() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
