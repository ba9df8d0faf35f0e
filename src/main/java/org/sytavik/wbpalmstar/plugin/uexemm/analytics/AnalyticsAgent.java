package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;

/**
 * Records page views and their durations, events and the app's online time in the preference file
 * emmAnalytics (records: a JSON array, each with its kind from AnalyticsConstants), for the
 * analytics threads to upload.
 */
public class AnalyticsAgent implements AnalyticsConstants {

	static final String SP_ANALYTICS = "emmAnalytics";
	static final String KEY_RECORDS = "records";

	public static AnalyticsThread analyticsThread;
	public static SubWidgetAnalyticsThread subWidgetReportThread;

	private static AnalyticsAgent instance;
	private static Context appContext;
	private static final Map<String, Long> eventStarts = new HashMap<String, Long>();
	private final Map<String, Long> viewStarts = new HashMap<String, Long>();
	private long activeSince;

	public static synchronized AnalyticsAgent getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsAgent();
			appContext = context.getApplicationContext();
		}
		return instance;
	}

	/** A page shown (from parentUrl; isPopup 1 for a popup). */
	public void setStartView(String parentUrl, String url, int type, int isPopup) {
		if (url == null) {
			return;
		}
		viewStarts.put(url, System.currentTimeMillis());
		record(viewTransformFlag, "from", parentUrl, "to", url, "type", type, "popup", isPopup);
	}

	/** A page gone (type 1 left for another, 0 closed, 2 app paused), with how long it showed. */
	public void setEndView(String url, int type) {
		Long start = viewStarts.remove(url);
		if (start != null) {
			record(viewDurationFlag, "url", url, "duration", System.currentTimeMillis() - start, "type", type);
		}
	}

	public void initAppOnlineTime() {
		activeSince = System.currentTimeMillis();
	}

	public void setAppBecomeActive(Context context) {
		activeSince = System.currentTimeMillis();
	}

	/** Adds the time since the app became active to its online time. */
	public void setAppBecomeBackground(Context context) {
		if (activeSince > 0) {
			long total = SharedPrefUtils.getLong(appContext, SP_ANALYTICS, "onlineTime", 0) + System.currentTimeMillis() - activeSince;
			SharedPrefUtils.putLong(appContext, SP_ANALYTICS, "onlineTime", total);
			activeSince = 0;
		}
	}

	public void clear() {
		viewStarts.clear();
		synchronized (AnalyticsAgent.class) {
			instance = null;
		}
	}

	public static void setEvent(String appId, String eventId, String attr) {
		record(eventClickFlag, "appId", appId, "eventId", eventId, "attr", attr);
	}

	public static void beginEvent(String appId, String eventId, String key, String attr) {
		eventStarts.put(appId + "/" + eventId + "/" + key, System.currentTimeMillis());
	}

	public static void endEvent(String appId, String eventId, String key) {
		Long start = eventStarts.remove(appId + "/" + eventId + "/" + key);
		if (start != null) {
			record(eventDurationFlag, "appId", appId, "eventId", eventId, "key", key, "duration", System.currentTimeMillis() - start);
		}
	}

	/** The error records not yet uploaded, as text ("" for none). */
	public static String getError(Context context) {
		return SharedPrefUtils.getString(context, SP_ANALYTICS, "errors");
	}

	/** Appends a record of kind with the given name/value pairs. */
	private static synchronized void record(int kind, Object... pairs) {
		if (appContext == null) {
			LogUtils.logDebug("analytics not started, record dropped");
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("kind", kind);
			json.put("time", System.currentTimeMillis());
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
			String stored = SharedPrefUtils.getString(appContext, SP_ANALYTICS, KEY_RECORDS, "[]");
			JSONArray records = new JSONArray(stored);
			records.put(json);
			SharedPrefUtils.putString(appContext, SP_ANALYTICS, KEY_RECORDS, records.toString());
		} catch (JSONException e) {
			LogUtils.oe("analytics record", e);
		}
	}
}
