package org.sytavik.wbpalmstar.plugin.uexemm.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequestHeadVO;
import org.sytavik.wbpalmstar.plugin.uexemm.struct.HttpRequrstResult;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * The plug-in's requests to the EMM server. Each carries the app's proof (varifyApp/appverify),
 * its id (x-mas-app-id) and the page's cookie; form posts send one field per key of the JSON.
 * Certificate settings are process-wide. Timeouts are 40 s.
 */
public class EMMHttpURLConnection {

	private static final int TIME_OUT = 40 * 1000;
	private static final String FORM = "application/x-www-form-urlencoded";

	private static boolean mIsCertificate = false;
	private static String mCertPath;
	private static String mCertPwd;
	private static AppCanCertVO mCertInfo;
	/** Connections under way, which close() ends. */
	private static final Set<HttpURLConnection> open = new HashSet<HttpURLConnection>();

	public static void setCertificate(boolean isCertificate, String certPath, String certPwd) {
		mIsCertificate = isCertificate;
		mCertPath = certPath;
		mCertPwd = certPwd;
	}

	public static void setAppCanCertificate(AppCanCertVO certInfo) {
		mCertInfo = certInfo;
	}

	public static HttpRequrstResult sendPostRequestByFrom(Context context, EMMWWidgetData wData, String url, JSONObject body, boolean isCaAuth) {
		return sendPostRequestByFrom(context, wData, url, body, isCaAuth, new HttpRequestHeadVO("", ""));
	}

	public static HttpRequrstResult sendPostRequestByFrom(Context context, EMMWWidgetData wData, String url, JSONObject body, boolean isCaAuth, HttpRequestHeadVO headVO) {
		return send(context, wData, url, isCaAuth, "POST", FORM, form(body), headVO);
	}

	public static HttpRequrstResult sendPostRequestByStream(Context context, EMMWWidgetData wData, String url, String body) {
		return send(context, wData, url, false, "POST", "application/octet-stream", body == null ? null : body.getBytes(), null);
	}

	public static HttpRequrstResult sendGetRequest(Context context, EMMWWidgetData wData, String url) {
		return send(context, wData, url, false, "GET", null, null, null);
	}

	/** Downloads into file; true only for HTTP 200 with a body. */
	public static boolean getNetworkFile(Context context, EMMWWidgetData wData, String url, JSONObject body, String contentType, String method, File file) {
		HttpURLConnection connection = prepare(context, wData, url, false, contentType, null);
		if (connection == null) {
			return false;
		}
		try {
			connection.setRequestMethod(method);
			write(connection, FORM.equals(contentType) ? form(body) : null);
			int code = connection.getResponseCode();
			if (code != 200) {
				LogUtils.logError("getNetworkFile " + url + " answered " + code);
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			long size = 0;
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					size += len;
				}
			} finally {
				out.close();
				in.close();
			}
			return size > 0;
		} catch (Exception e) {
			LogUtils.oe("getNetworkFile " + url, e);
			return false;
		} finally {
			done(connection);
		}
	}

	public static boolean getNetworkFile(Context context, EMMWWidgetData wData, String url, String method, File file) {
		return getNetworkFile(context, wData, url, null, null, method, file);
	}

	/** A connection to url: plain for http://, else HTTPS with the client or CA certificate set. */
	public static HttpURLConnection getHttpURLConnection(Context context, String urlStr, int timeout, boolean isCaAuth) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlStr);
			if (urlStr.startsWith("http://")) {
				connection = (HttpURLConnection) url.openConnection();
			} else if (isCaAuth) {
				connection = Http.getHttpsURLConnectionWithCert(url, mCertInfo.certPwd, mCertInfo.certPath, context);
			} else if (mIsCertificate) {
				connection = Http.getHttpsURLConnectionWithCert(url, mCertPwd, mCertPath, context);
			} else {
				connection = Http.getHttpsURLConnection(url);
			}
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
		} catch (Exception e) {
			LogUtils.oe("getHttpURLConnection " + urlStr, e);
		}
		return connection;
	}

	/** Ends the requests under way. */
	public static void close() {
		synchronized (open) {
			for (Iterator<HttpURLConnection> it = open.iterator(); it.hasNext();) {
				it.next().disconnect();
				it.remove();
			}
		}
	}

	private static HttpRequrstResult send(Context context, EMMWWidgetData wData, String url, boolean isCaAuth, String method,
			String contentType, byte[] body, HttpRequestHeadVO headVO) {
		HttpRequrstResult result = new HttpRequrstResult();
		HttpURLConnection connection = prepare(context, wData, url, isCaAuth, contentType, headVO);
		if (connection == null) {
			return result;
		}
		try {
			connection.setRequestMethod(method);
			write(connection, body);
			int code = connection.getResponseCode();
			result.setStatusCode(code);
			LogUtils.logDebug(method + " " + url + " -> " + code);
			result.setResult(read(connection.getInputStream()));
		} catch (Exception e) {
			LogUtils.oe("request " + url, e);
		} finally {
			done(connection);
		}
		return result;
	}

	private static HttpURLConnection prepare(Context context, EMMWWidgetData wData, String url, boolean isCaAuth, String contentType,
			HttpRequestHeadVO headVO) {
		if (TextUtils.isEmpty(url)) {
			LogUtils.logError("request without url");
			return null;
		}
		HttpURLConnection connection = getHttpURLConnection(context, url, TIME_OUT, isCaAuth);
		if (connection == null) {
			return null;
		}
		String now = String.valueOf(System.currentTimeMillis());
		connection.setRequestProperty("Accept", "*/*");
		connection.setRequestProperty("varifyApp", EMMUtils.getAppVerifyCode(wData, now));
		connection.setRequestProperty("appverify", EMMUtils.getAppVerifyCode(wData, now));
		connection.setRequestProperty("x-mas-app-id", wData.m_appId);
		String cookie = CookieManager.getInstance().getCookie(url);
		if (!TextUtils.isEmpty(cookie)) {
			connection.setRequestProperty("Cookie", cookie);
		}
		if (contentType != null) {
			connection.setRequestProperty("Content-Type", contentType);
		}
		if (headVO != null && !TextUtils.isEmpty(headVO.userId)) {
			connection.setRequestProperty("userId", headVO.userId);
			connection.setRequestProperty("jwtKey", headVO.jwtKey);
		}
		synchronized (open) {
			open.add(connection);
		}
		return connection;
	}

	private static void done(HttpURLConnection connection) {
		synchronized (open) {
			open.remove(connection);
		}
		connection.disconnect();
	}

	/** One urlencoded field per key of the JSON object; null for none. */
	private static byte[] form(JSONObject body) {
		if (body == null) {
			return null;
		}
		StringBuilder form = new StringBuilder();
		try {
			for (Iterator<String> keys = body.keys(); keys.hasNext();) {
				String key = keys.next();
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(body.optString(key), "UTF-8"));
			}
			return form.toString().getBytes("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void write(HttpURLConnection connection, byte[] body) throws Exception {
		if (body != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.flush();
		}
	}

	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
