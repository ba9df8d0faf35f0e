/*
 * Looks up a location for the device's public address on a background AsyncTask and stores it as
 * the report address for the given app. The reply must be JSON holding a "data" object. Its
 * country, region and city are joined with commas, and a missing field gives an empty part, such
 * as "A,,C".
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

public class IPLocation {

	private final static String BAIDU_IP_LOCATION_URL = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";

	public static void getIPLocation(final Context context, final String appId) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					String result = AnalyticsHttpClient.getGetData(BAIDU_IP_LOCATION_URL, context);
					LogUtils.o("IPLocation result: " + result);
					JSONObject root = new JSONObject(result);
					JSONObject contentJson = root.getJSONObject("data");
					String country = contentJson.optString("country");
					String region = contentJson.optString("region");
					String city = contentJson.optString("city");
					StringBuilder strb = new StringBuilder();
					strb.append(country).append(",").append(region)
					.append(",").append(city);
					String address = strb.toString();
					LogUtils.o("IPLocation address: " + address);
					// Any failure, whether network, parsing or a missing "data" object, is caught
					// below and only printed, so no address is stored.
					AnalyticsUtility.setReportAddress(context, appId, address);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
}
