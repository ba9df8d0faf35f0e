package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;

public class AnalyticsUtility {

	/** Keeps "country,region,city" of the device for the app's analytics. */
	public static void setReportAddress(Context context, String appId, String address) {
		SharedPrefUtils.putString(context, AnalyticsConstants.SP_SAVEDATA, AnalyticsConstants.SP_KEY_ADDRESS_ANALYTICS, address);
	}
}
