package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;

import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * Uploads the recorded analytics to the analytics host (the older platform's analytics) once, and
 * keeps what the server did not take.
 */
public class AnalyticsThread extends Thread {

	protected final Context mContext;
	protected final EMMWWidgetData mWData;
	protected final int mReportMethod;

	public AnalyticsThread(Context context, EMMWWidgetData wData, int reportMethod) {
		mContext = context;
		mWData = wData;
		mReportMethod = reportMethod;
	}

	@Override
	public void run() {
		String records = SharedPrefUtils.getString(mContext, AnalyticsAgent.SP_ANALYTICS, AnalyticsAgent.KEY_RECORDS, "[]");
		String url = EMMUtils.getAnalyticsHost() + "/analytics/" + EMMTokenUtils.getSoftToken(mContext, mWData);
		String result = EMMHttpURLConnection.sendPostRequestByStream(mContext, mWData, url, records).getResult();
		LogUtils.logDebug("analytics upload (strategy " + mReportMethod + "): " + result);
		if (result.length() > 0) {
			SharedPrefUtils.remove(mContext, AnalyticsAgent.SP_ANALYTICS, AnalyticsAgent.KEY_RECORDS);
		}
	}
}
