package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * Staged roll-out: the strategy of an update the server offered is kept per app until the update
 * is through; while one is kept, each start asks the server for that strategy's version.
 */
public class GrayRelease {

	private static final String SP_GRAY = "grayRelease";

	/** Posts appId to EMM host + "/updateStrategy/" + the kept strategy, in the background. */
	public static void checkGrayReleaseNewVersion(final Context context, final EMMWWidgetData wData) {
		if (wData == null) {
			return;
		}
		final String strategyId = SharedPrefUtils.getString(context, SP_GRAY, wData.m_appId);
		if (TextUtils.isEmpty(strategyId)) {
			return;
		}
		new Thread("GrayRelease") {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("appId", wData.m_appId);
					String url = EMMUtils.getEMMHost(context) + "/updateStrategy/" + strategyId;
					String result = EMMHttpURLConnection.sendPostRequestByFrom(context, wData, url, json, false).getResult();
					LogUtils.logDebug("gray release " + strategyId + ": " + result);
				} catch (Exception e) {
					LogUtils.oe("checkGrayReleaseNewVersion", e);
				}
			}
		}.start();
	}

	public static void saveGrayReleaseStrategyId(Context context, EMMStartReportResVO emmStatus, String appId) {
		if (!TextUtils.isEmpty(emmStatus.strategyId)) {
			SharedPrefUtils.putString(context, SP_GRAY, appId, emmStatus.strategyId);
		}
	}

	public static void freeGrayReleaseVersion(Context context, EMMWWidgetData wData, EMMStartReportResVO emmStatus) {
		SharedPrefUtils.remove(context, SP_GRAY, wData.m_appId);
	}
}
