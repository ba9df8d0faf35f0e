/*
 * Opens the platform's APN screens from an Activity: the APN list, or an insert screen on the
 * telephony carriers provider. Each screen gets its own RequestCode so replies can be told apart,
 * and a null activity does nothing.
 */
package com.ue.oa.module.apn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ue.oa.misc.RequestCode;

public class APNHelper {

	public static final String APN_NAME = "CTVPDN";

	private static String TAG = APNHelper.class.getSimpleName();

	public static void openAPNSelect(Activity activity) {
		if (activity != null) {
			Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
			activity.startActivityForResult(intent, RequestCode.APN_SELECT);
		}

	}

	public static void openAPNInsert(Activity activity) {
		if (activity != null) {
			Uri uri = Uri.parse("content://telephony/carriers");
			Intent intent = new Intent(Intent.ACTION_INSERT, uri);
			activity.startActivityForResult(intent, RequestCode.APN_INSERT);
		}

	}

}
