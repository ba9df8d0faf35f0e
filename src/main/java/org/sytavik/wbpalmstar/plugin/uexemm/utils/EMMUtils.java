package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/** The plug-in's stored state (tenant, hosts, grids, ids, report results, login fingerprints). */
public class EMMUtils {

	private static final String SP_APP = "app";
	/** The key the offline login result is stored under (EMMAgent.offLineLogin reads it back with it). */
	private static final String LOGIN_RESULT_KEY = "RC4_KEY_PLACEHOLDER";
	/** Keys the agent adds to the page's login JSON; the offline fingerprint leaves them out. */
	private static final String[] ADDED_LOGIN_KEYS = { "isFirstLogin", "tenantAccount", "softToken", "appId" };
	private static String analyticsHost = "";

	public static String getTenantAccount(Context context) {
		return SharedPrefUtils.getString(context, SP_APP, "tenantAccount");
	}

	/** Saves the tenant; now = true writes it before returning (false: in the background). */
	public static void saveTenantAccount(Context context, String tenantAccount, boolean now) {
		android.content.SharedPreferences.Editor editor = context.getSharedPreferences(SP_APP, Context.MODE_PRIVATE).edit()
				.putString("tenantAccount", tenantAccount);
		if (now) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/** The app has not started for a tenant yet. */
	public static boolean isAppFirstStart(String tenantAccount) {
		return TextUtils.isEmpty(tenantAccount);
	}

	/** The host setEMMHost stored, else the widget_startup_report_host resource. */
	public static String getEMMHost(Context context) {
		String host = SharedPrefUtils.getString(context, SP_APP, "emmHost");
		if (TextUtils.isEmpty(host)) {
			host = EUExUtil.getString("widget_startup_report_host");
		}
		analyticsHost = host;
		return host;
	}

	/** The analytics server is the EMM server last asked for (getEMMHost). */
	public static String getAnalyticsHost() {
		return analyticsHost;
	}

	/** The host of the grid whose token is jwtKey, from the saved grid list ("" when unknown). */
	public static String getGridHost(Context context, String jwtKey) {
		String grid = SharedPrefUtils.getString(context, "gridlist", jwtKey);
		return StringUtils.getString(grid, "host");
	}

	public static void clearGridInfo(Context context, String spName) {
		context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static String getCertPathByLoginName(Context context, String loginName) {
		return SharedPrefUtils.getString(context, "cert_infor", MD5Encryption.getMD5Code(loginName));
	}

	public static String getDomainIdByAppId(Context context, String appId) {
		return SharedPrefUtils.getString(context, "domainId", appId);
	}

	public static void setDomainIdByAppId(Context context, String appId, String domainId) {
		SharedPrefUtils.putString(context, "domainId", appId, domainId);
	}

	/** The JSON uexEMM.onError gets. */
	public static String getErrorCallbakMsg(int errorCode, String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("errorCode", errorCode);
			json.put("errorInfo", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** The main app of this device, for any sub widget. */
	public static String getMainAppId(Context context, String childAppId) {
		return SharedPrefUtils.getString(context, SP_APP, "mainAppId");
	}

	public static void saveMainAppId(Context context, String appId) {
		SharedPrefUtils.putString(context, SP_APP, "mainAppId", appId);
	}

	public static boolean getSubWidgetIsBindDevice(Context context, String appId) {
		return SharedPrefUtils.getBoolean(context, "bindDevice", appId, false);
	}

	public static void setSubWidgetIsBindDevice(Context context, String appId, boolean isBindDevice) {
		SharedPrefUtils.putBoolean(context, "bindDevice", appId, isBindDevice);
	}

	public static String getWidgetReportResult(Context context, EMMWWidgetData wData) {
		return SharedPrefUtils.getString(context, "reportResult", wData.m_appId);
	}

	public static void saveWidgetReportResult(Context context, EMMWWidgetData wData, String result) {
		SharedPrefUtils.putString(context, "reportResult", wData.m_appId, result);
	}

	/** Saves the app's status from the report, with the report sent and where it went. */
	public static void saveWidgetStatus(Context context, EMMStartReportResVO emmStatus, String baseMsg, String url, EMMWWidgetData wData) {
		JSONObject json = new JSONObject();
		try {
			json.put("widgetStatus", emmStatus.widgetStatus);
			json.put("closeHints", emmStatus.closeHints);
			json.put("baseMsg", baseMsg);
			json.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPrefUtils.putString(context, "widgetStatus", wData.m_appId, json.toString());
	}

	/** Whether the app-store plug-in (which answers sub widgets' update broadcasts) is in the app. */
	public static boolean isAppStorePluginExist(Context context) {
		try {
			Class.forName("org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static boolean isWidgetStartRepotSuccess(int ret) {
		return 0 == ret;
	}

	/**
	 * Keeps a successful login for offline logins under its domainName: the MD5 of the page's
	 * login JSON (without the keys the agent added) and the result, RC4-encrypted, in hex.
	 */
	public static void saveLoginResult(Context context, JSONObject loginInfo, String loginResult) {
		try {
			JSONObject pageInfo = new JSONObject(loginInfo.toString());
			for (String key : ADDED_LOGIN_KEYS) {
				pageInfo.remove(key);
			}
			String domainName = pageInfo.optString("domainName");
			byte[] result = loginResult.getBytes();
			SharedPrefUtils.putString(context, "loginInfo", domainName, MD5Encryption.getMD5Code(pageInfo.toString()));
			SharedPrefUtils.putString(context, "loginResult", domainName,
					HexConverter.binaryToHexString(RC4Encryption.os_encrypt(result, result.length, LOGIN_RESULT_KEY)));
		} catch (JSONException e) {
			LogUtils.oe("saveLoginResult", e);
		}
	}

	/** The request's proof of the app: MD5 of appId, appKey and the time, then ";" and the time. */
	public static String getAppVerifyCode(EMMWWidgetData wData, String time) {
		return MD5Encryption.getMD5Code(wData.m_appId + ":" + wData.m_appkey + ":" + time) + ";" + time;
	}
}
