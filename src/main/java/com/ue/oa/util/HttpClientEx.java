package com.ue.oa.util;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 带超时的HTTP请求. Unlike com.ue.asf.http.HttpClient it hands failures to the caller, which
 * tells a timeout ("request_timeout") from other failures.
 */
public class HttpClientEx {

	/** 连接超时 (毫秒) */
	public static int CONNECT_TIMEOUT = 15 * 1000;

	/** 读取超时 (毫秒) */
	public static int SO_TIMEOUT = 60 * 1000;

	public static String doGet(String url) throws ConnectTimeoutException, SocketTimeoutException, IOException {
		return execute(new HttpGet(url));
	}

	/**
	 * 表单方式提交 (UTF-8).
	 */
	public static String doPost(String url, Map<String, String> params) throws ConnectTimeoutException,
			SocketTimeoutException, IOException {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return execute(post);
	}

	private static String execute(HttpUriRequest request) throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(request);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
