/*
 * Wraps the app's HTTP GET and POST calls with network checks, optional VPN connection, server URL
 * building, failure toasts and offline handling. Reads go through getContent, which prefixes
 * relative actions with a base URL, calls doGet and, when local caching is on, returns what the
 * cache file under tempDir holds. Writes go through submit2 and submitWithContent, which post the
 * payload as one __DATA field through doPost. Unsent submissions can be kept in the shared
 * submitQueue map, which submitQueue(Context) replays and empties.
 */
package com.ue.oa.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.FileHelper;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.entity.SubmitItem;
import com.ue.oa.module.connection.NetworkUtils;
import com.ue.oa.module.connection.common.VPNConstants;
import com.ue.oa.module.connection.common.VPNUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.Result;
import xsf.crypto.MD5;
import xsf.util.StringHelper;

public class HttpUtilEx {

	/**
	 * Cache directory for getContent; each response is stored in a file named by the MD5 of the
	 * request action.
	 */
	private static String tempDir = ASFApplication.getWorkDir() + "temp/";
	/**
	 * Keyed by MD5 of action plus an underscore plus data. The LinkedHashMap keeps entries in the
	 * order first queued, and the same action and data queued twice share one entry.
	 */
	static Map<String, SubmitItem> submitQueue = new LinkedHashMap<String, SubmitItem>();

	/**
	 * Returns the response body, or an empty string when the request throws. Timeouts choose
	 * request_timeout and other failures choose request_fail. A toast appears only when
	 * isShowFailNotify is set and a message was chosen, so a successful call never shows one.
	 */
	public static String doGet(Context context, boolean isShowFailNotify,
			String url) {
		String content = "";
		int messageHintResId = 0;
		try {
			content = HttpClientEx.doGet(url);
		} catch (ConnectTimeoutException ce) {
			ce.printStackTrace();
			messageHintResId = ResourceUtils.getInstance().getStringId(
					R.string.request_timeout);
		} catch (SocketTimeoutException se) {
			se.printStackTrace();
			messageHintResId = ResourceUtils.getInstance().getStringId(
					R.string.request_timeout);
		} catch (IOException e) {
			e.printStackTrace();
			messageHintResId = ResourceUtils.getInstance().getStringId(
					R.string.request_fail);
		} catch (Exception e) {
			e.printStackTrace();
			messageHintResId = ResourceUtils.getInstance().getStringId(
					R.string.request_fail);
		}
		if (isShowFailNotify && messageHintResId > 0) {
			SystemUtils.showToastOnUIThread(context, messageHintResId);
		}
		return content;
	}

	/**
	 * Same outcome handling as doGet, but the request is a POST of params.
	 */
	public static String doPost(Context context, boolean isShowFailNotify,
			String url, Map<String, String> params) {
		String content = "";
		int messageHintResId = 0;
		try {
			content = HttpClientEx.doPost(url, params);
		} catch (ConnectTimeoutException ce) {
			ce.printStackTrace();
			messageHintResId = ResourceUtils.getInstance().getStringId(
					R.string.request_timeout);
		} catch (SocketTimeoutException se) {
			se.printStackTrace();
			messageHintResId = ResourceUtils.getInstance().getStringId(
					R.string.request_timeout);
		} catch (IOException e) {
			e.printStackTrace();
			messageHintResId = ResourceUtils.getInstance().getStringId(
					R.string.request_fail);
		} catch (Exception e) {
			e.printStackTrace();
			messageHintResId = ResourceUtils.getInstance().getStringId(
					R.string.request_fail);
		}
		if (isShowFailNotify && messageHintResId > 0) {
			SystemUtils.showToastOnUIThread(context, messageHintResId);
		}
		return content;
	}

	/**
	 * Adds paging to an action that already has a query string: pageIndex 2 with pageSize 20
	 * appends &start=40&limit=20. Returns null when the content is empty or is not valid JSON.
	 */
	public static JSONObject get(Context context, String action, int pageIndex,
			int pageSize, boolean isShowFailNotify, Bundle extras) {
		JSONObject result = null;
		String actionUrl = action + "&start=" + (pageIndex * pageSize)
				+ "&limit=" + pageSize;
		String content = HttpUtilEx.getContent(context, actionUrl,
				isShowFailNotify, extras);
		try {
			if (StringHelper.isNotNullAndEmpty(content)) {
				result = new JSONObject(content);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static JSONObject get(Context context, String action, int pageIndex,
			int pageSize, Bundle extras) {
		return get(context, action, pageIndex, pageSize, true, extras);
	}

	/**
	 * Always shows failure toasts; returns null when no content arrives or the Result constructor
	 * throws.
	 */
	public static Result getResult(Context context, String action, Bundle extras) {
		Result result = null;
		String content = HttpUtilEx.getContent(context, action, extras);
		if (StringHelper.isNotNullAndEmpty(content)) {
			try {
				result = new Result(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getContent(Context context, String action, Bundle extras) {
		return getContent(context, action, true, extras);
	}

	/**
	 * Returns null when offline with caching off. With FEATURE_LOCAL_CACHE on, the returned value
	 * is always re-read from the cache file, so an offline or failed call yields the last cached
	 * response for the same action.
	 */
	public static String getContent(Context context, String action,
			boolean isShowFailNotify, Bundle extras) {
		String result = null;
		String key = null;
		if (Feature.FEATURE_LOCAL_CACHE) {
			// The key comes from the action as passed in, before the base URL or domain is added.
			key = MD5.getMD5(action);
		}
		if (NetworkUtils.checkNetwork(context)) {
			if (VPNUtil.isVPNEnable() && VPNConstants.FEATURE_VPN_AUTO_CONNECT) {
				OAApplication.connectionManager.connection(context, null);
			}
			// Only non-empty actions that Utils.isQualifiedUrl rejects get the base URL and
			// action? in front.
			if (!StringHelper.isNullOrEmpty(action)
					&& !Utils.isQualifiedUrl(action)) {
				String actionBaseUrl = LinkedSystemHelper.getBaseUrl(extras);

				action = actionBaseUrl + "action?" + action;
			}

			// The parameter is joined with &, which relies on the URL already having a query part.
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				String domain = Uri.encode(Feature.JIANGSU_TOBACCO_DOMAIN);
				action += "&domain=" + domain;
			}

			result = HttpUtilEx.doGet(context, isShowFailNotify, action);
			if (Feature.FEATURE_LOCAL_CACHE
					&& StringHelper.isNotNullAndEmpty(result)) {
				// Only a non-empty response overwrites the cache, so a failed request leaves the
				// previous file in place.
				FileHelper.setFileContent(tempDir + key, result);
			}
		} else if (!Feature.TEST && isShowFailNotify) {
			SystemUtils.showToastOnUIThread(context,
					ResourceUtils.getInstance().getStringId(
							R.string.network_unavailable));
		}
		if (Feature.FEATURE_LOCAL_CACHE) {
			String content = FileHelper.getFileContent(tempDir + key);
			result = content;
		}
		return result;
	}

	/**
	 * Returns the POST body, or null when the context is null, the network check fails or the body
	 * is empty.
	 */
	public static String submitContent(Context context, String url,
			Map<String, String> params, boolean isAutoReSubmitWhenNetworkEnable) {
		String result = null;
		if (context != null && NetworkUtils.checkNetwork(context)) {
			if (VPNUtil.isVPNEnable() && VPNConstants.FEATURE_VPN_AUTO_CONNECT) {
				OAApplication.connectionManager.connection(context, null);
			}
			result = HttpUtilEx.doPost(context, true, url, params);
			if (StringHelper.isNotNullAndEmpty(result)) {
				return result;
			}
		} else if (!Feature.TEST) {
			SystemUtils.showToastOnUIThread(context,
					ResourceUtils.getInstance().getStringId(
							R.string.network_unavailable));
		}
		return null;
	}

	public static Result submitResult(Context context, String url,
			Map<String, String> params, boolean isAutoReSubmitWhenNetworkEnable) {
		String strResult = submitContent(context, url, params,
				isAutoReSubmitWhenNetworkEnable);
		Result result = null;
		if (StringHelper.isNotNullAndEmpty(strResult)) {
			try {
				result = new Result(strResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean submit(Context context, String action, String data,
			Bundle extras) {
		return submit(context, action, data, false, extras);
	}

	/**
	 * Returns the server's Result, or null on an empty reply, a parse failure or no network. The
	 * URL is built the same way as in getContent.
	 */
	public static Result submit2(Context context, String action, String data,
			boolean isAutoReSubmitWhenNetworkEnable, Bundle extras) {
		String url = action;
		if (context != null && NetworkUtils.checkNetwork(context)) {
			if (VPNUtil.isVPNEnable() && VPNConstants.FEATURE_VPN_AUTO_CONNECT) {
				OAApplication.connectionManager.connection(context, null);
			}
			if (!StringHelper.isNullOrEmpty(action)
					&& !Utils.isQualifiedUrl(action)) {
				String actionBaseUrl = LinkedSystemHelper.getBaseUrl(extras);
				url = actionBaseUrl + "action?" + action;
			}

			if (Project.PROJECT_JIANGSU_TOBACCO) {
				String domain = Uri.encode(Feature.JIANGSU_TOBACCO_DOMAIN);
				url += "&domain=" + domain;
			}

			Map<String, String> params = new HashMap<String, String>();
			// The whole payload is sent as a single form field named __DATA.
			params.put("__DATA", data);
			String content = HttpUtilEx.doPost(context, true, url, params);
			if (StringHelper.isNotNullAndEmpty(content)) {
				try {
					Result result = new Result(content);
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Only this offline branch queues; an empty or unparseable online reply is not queued.
			// Sending the same action and data again replaces the earlier entry.
			if (isAutoReSubmitWhenNetworkEnable) {
				String key = MD5.getMD5(action + "_" + data);
				SubmitItem serializableTask = new SubmitItem(action, data);
				submitQueue.put(key, serializableTask);
			}
			if (!Feature.TEST) {
				SystemUtils.showToastOnUIThread(context,
						ResourceUtils.getInstance().getStringId(
								R.string.network_unavailable));
			}
		}
		return null;
	}

	public static Result submit2(Context context, String action, String data,
			Bundle extras) {
		return submit2(context, action, data, false, extras);
	}

	/**
	 * True only when submit2 returned a Result whose getResult() is true; no network, an empty
	 * reply or a parse failure all give false.
	 */
	public static boolean submit(Context context, String action, String data,
			boolean isAutoReSubmitWhenNetworkEnable, Bundle extras) {
		Result result = submit2(context, action, data,
				isAutoReSubmitWhenNetworkEnable, extras);
		return result != null ? result.getResult() : false;
	}

	/**
	 * Resends every queued item through submit with null extras and queueing off, so an item that
	 * fails is not queued again. Exceptions are ignored, and every visited key is dropped whether
	 * or not its resend succeeded.
	 */
	private static void submitQueue(Context context) {
		if (submitQueue.size() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			for (String key : submitQueue.keySet()) {
				try {
					SubmitItem serializableTask = submitQueue.get(key);
					HttpUtilEx.submit(context, serializableTask.getAction(),
							serializableTask.getData(), null);
				} catch (Exception e) {
				}
				list.add(key);
			}
			// Removal waits until after the loop, because removing from the map while iterating
			// its keySet would throw ConcurrentModificationException.
			for (String key : list) {
				submitQueue.remove(key);
			}
			list.clear();
		}
	}

	/**
	 * Unlike submit2, this always prefixes the base URL, and it returns the reply as JSON. The
	 * result is the parsed object, an empty object when the reply is not JSON, or null when
	 * nothing came back.
	 */
	public static JSONObject submitWithContent(Context context, String action,
			String data, Bundle extras) {
		JSONObject result = null;
		String url = action;
		String key = MD5.getMD5(action + "_" + data);
		if (NetworkUtils.checkNetwork(context)) {
			if (VPNUtil.isVPNEnable() && VPNConstants.FEATURE_VPN_AUTO_CONNECT) {
				OAApplication.connectionManager.connection(context, null);
			}
			String actionBaseUrl = LinkedSystemHelper.getBaseUrl(extras);
			url = actionBaseUrl + "action?" + action;

			if (Project.PROJECT_JIANGSU_TOBACCO) {
				String domain = Uri.encode(Feature.JIANGSU_TOBACCO_DOMAIN);
				url += "&domain=" + domain;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("__DATA", data);
			String content = HttpUtilEx.doPost(context, true, url, params);
			if (StringHelper.isNotNullAndEmpty(content)) {
				result = new JSONObject();
				try {
					result = new JSONObject(content);
				} catch (Exception e) {
					result = new JSONObject();
					e.printStackTrace();
				}
				return result;
			}
		} else if (!Feature.TEST) {
			SystemUtils.showToastOnUIThread(context,
					ResourceUtils.getInstance().getStringId(
							R.string.network_unavailable));
		}
		// Reached when offline or when the reply was empty; the item is queued under the key
		// computed above.
		SubmitItem serializableTask = new SubmitItem(action, data);
		submitQueue.put(key, serializableTask);
		return result;
	}

}
