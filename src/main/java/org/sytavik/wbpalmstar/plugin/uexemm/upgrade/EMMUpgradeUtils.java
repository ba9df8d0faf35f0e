package org.sytavik.wbpalmstar.plugin.uexemm.upgrade;

import android.content.Context;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;

/** Where an update package is downloaded to, and how far its download got (to resume it). */
public class EMMUpgradeUtils {

	static final String SP_UPGRADE = "emmUpgrade";

	/** The download's path without extension. */
	public static String getUpgradeTempFileName(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/emm_upgrade";
	}

	public static void updateUpdateVO(Context context, String tempPath, String pkgType, String url, int totalSize, int downloaded) {
		SharedPrefUtils.putString(context, SP_UPGRADE, "tempPath", tempPath);
		SharedPrefUtils.putString(context, SP_UPGRADE, "pkgType", pkgType);
		SharedPrefUtils.putString(context, SP_UPGRADE, "url", url);
		SharedPrefUtils.putLong(context, SP_UPGRADE, "totalSize", (long) totalSize);
		SharedPrefUtils.putLong(context, SP_UPGRADE, "downloaded", (long) downloaded);
	}

	/** The bytes downloaded and total of an earlier download of url, or null. */
	public static int[] resumeState(Context context, String url) {
		if (!url.equals(SharedPrefUtils.getString(context, SP_UPGRADE, "url"))) {
			return null;
		}
		return new int[] { (int) SharedPrefUtils.getLong(context, SP_UPGRADE, "downloaded", 0),
				(int) SharedPrefUtils.getLong(context, SP_UPGRADE, "totalSize", 0) };
	}
}
