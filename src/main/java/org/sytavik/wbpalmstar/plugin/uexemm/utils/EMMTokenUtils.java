package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.provider.Settings;

import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/** The device's soft token for an app, and the access tokens the server gave per app. */
public class EMMTokenUtils {

	private static final String SP_ACCESS_TOKEN = "accessToken";

	/** Stable for one device and app: the MD5 of the device id and the app id. */
	public static String getSoftToken(Context context, EMMWWidgetData wData) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return MD5Encryption.getMD5Code(deviceId + ":" + wData.m_appId);
	}

	public static String getAccessTokenByAppId(Context context, String appId) {
		return SharedPrefUtils.getString(context, SP_ACCESS_TOKEN, appId);
	}

	/** A null token (no token in the answer) removes the stored one. */
	public static void saveAccessToken(Context context, String appId, String accessToken) {
		SharedPrefUtils.putString(context, SP_ACCESS_TOKEN, appId, accessToken);
	}

	public static void removeAccessTokenByAppId(Context context, String appId) {
		SharedPrefUtils.remove(context, SP_ACCESS_TOKEN, appId);
	}
}
