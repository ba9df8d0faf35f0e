package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsConstants;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/** The app's signature check, its client certificate and the start report's content. */
public class SafetyVerify {

	private static final String CERT = "widget/wgtRes/clientCertificate.p12";

	/**
	 * The APK's signing certificate (MD5, hex) must be the one in the app_sign string resource;
	 * without that resource or a signature the check fails.
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkAppSign(Context context) {
		try {
			String expected = EUExUtil.getString(AnalyticsConstants.STRING_KEY_APP_SIGN);
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				String md5 = HexConverter.binaryToHexString(MessageDigest.getInstance("MD5").digest(signature.toByteArray()));
				if (md5.equalsIgnoreCase(expected)) {
					return true;
				}
			}
		} catch (Exception e) {
			LogUtils.oe("checkAppSign", e);
		}
		LogUtils.logErrorO("app signature check failed");
		return false;
	}

	/** The client certificate: the patched copy under the app's files, else the one in the assets. */
	public static String getCertificatepath(Context context, boolean isPatchUpdate) {
		if (isPatchUpdate) {
			return context.getFilesDir().getAbsolutePath() + "/" + CERT;
		}
		return "file:///android_asset/" + CERT;
	}

	/** The start report: the app, the tenant and this device. */
	public static JSONObject getStartAuthorizeMsgExV4(Context context, EMMWWidgetData wData) {
		JSONObject json = new JSONObject();
		try {
			json.put("appId", wData.m_appId);
			json.put("appKey", wData.m_appkey);
			json.put("version", wData.m_ver);
			json.put("channelCode", wData.m_channelCode);
			json.put("tenantAccount", EMMUtils.getTenantAccount(context));
			json.put("softToken", EMMTokenUtils.getSoftToken(context, wData));
			json.put("platform", "android");
			json.put("osVersion", Build.VERSION.RELEASE);
			json.put("model", Build.MODEL);
			json.put("root", DeviceInfo.deviceBeRoot());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** The same content as text (the older platform's stream report). */
	public static String getStartAuthorizeMsgEx(Context context, EMMWWidgetData wData) {
		return getStartAuthorizeMsgExV4(context, wData).toString();
	}

}
