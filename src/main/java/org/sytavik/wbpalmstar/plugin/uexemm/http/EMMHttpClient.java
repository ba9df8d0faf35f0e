/*
 * Sends the EMM plugin's HTTP requests through HttpURLConnection and wraps each response body and
 * status code in an HttpRequrstResult. Each request method gets its connection from
 * getHttpURLConnection, which picks plain HTTP or HTTPS, optionally with a client certificate. It
 * then adds app verification headers, the cookie the Android CookieManager holds for the URL, and
 * a content type. The certificate settings are static fields shared by every caller, so
 * setCertificate or setAppCanCertificate must run before an HTTPS request that needs them.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.plugin.uexemm.struct.AppCanCertInfo;
import org.sytavik.wbpalmstar.plugin.uexemm.struct.HttpRequrstResult;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMConsts;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataParser;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.InputStreamUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EMMHttpClient implements EMMConsts {
	private static final boolean DEBUG = true;
	
	/** 是否发送证书. */
	public static boolean mIsCertificate = false;
	
	/** 证书密码. */
	private static String mPassWord = null;
	    
	/** 证书路径. */
	private static String mPath = null;
	
	/**
	 * 存放所有HttpClient
	 */
	private static List<HttpClient> httpClients = new ArrayList<HttpClient>();
	
	/**
	 * CA认证时使用的证书信息
	 */
	private static AppCanCertInfo mCertInfo = null;
	
	
	private static String TAG = "EMMHttpClient";

	/**
	 * 给连接增加总的header： 
	 * 1、增加验证信息
	 * 2、增加Accept
	 * 3、增加appid
	 * @param httpConnection
	 * @param wData
	 */
	private static void addHttpURLConnectionHeader(HttpURLConnection httpConnection, WWidgetData wData){
		httpConnection.addRequestProperty("Accept", "*/*");
		// Each of the two verification headers calls currentTimeMillis on its own, so their values
		// can be computed from different timestamps.
		httpConnection.setRequestProperty("varifyApp",  EMMUtils.getAppVerifyCode(wData, System.currentTimeMillis() + ""));
		httpConnection.setRequestProperty("appverify",  EMMUtils.getAppVerifyCode(wData, System.currentTimeMillis() + ""));
		httpConnection.setRequestProperty("x-mas-app-id", wData.m_appId);
	}

	/**
	 * 提交NameValuePair给服务器
	 * @param url
	 * @param nameValuePairs
	 * @param mCtx
	 * @param wData
	 * @return
	 */
	public static HttpRequrstResult sendPostDataByNameValuePair(String url, List<NameValuePair> nameValuePairs, Context mCtx,
			WWidgetData wData,
			boolean isCaAuth
			){
		// This content type selects the branch of sendHttpRequest that streams a UTF-8
		// UrlEncodedFormEntity as the request body.
		return sendHttpRequest(nameValuePairs, url, mCtx, wData, isCaAuth, "application/x-www-form-urlencoded", "POST");
	}
	
	/**
	 * 提交数据给服务器
	 * @param data
	 * @param url
	 * @param mCtx
	 * @param wData
	 * @return
	 */
	public static HttpRequrstResult sendPostData(String data, String url, Context mCtx,
			WWidgetData wData
			){
		return sendHttpRequest(data, url, mCtx, wData, false, "application/octet-stream", "POST");
	}
	
	/**
	 * get请求
	 * @param url
	 * @param mCtx
	 * @param wData
	 * @return
	 */
	public static HttpRequrstResult getGetData(String url, Context mCtx,
			WWidgetData wData
			){
		// The empty data string means no body is written, and the null content type means no
		// Content-Type header is set.
		return sendHttpRequest("", url, mCtx, wData, false, null, "GET");
	}
	
	/**
	 * Always returns a result, never null. If the connection cannot be opened, the result keeps
	 * its constructor defaults. If any step throws, the finally block still records whatever was
	 * reached: code -1 and body "" when the request never got a response.
	 */
	private static HttpRequrstResult sendHttpRequest(List<NameValuePair> nameValuePairs, String url, Context mCtx,
			WWidgetData wData,
			boolean isCaAuth, String contentType, String requestMethod){
		LogUtils.logDebug(DEBUG, "sendHttpRequest url:" + url);
		HttpURLConnection httpConnection = EMMHttpClient.getHttpURLConnection(mCtx, url, isCaAuth);
		HttpRequrstResult result = new HttpRequrstResult();
		if(httpConnection != null){
			addHttpURLConnectionHeader(httpConnection, wData);
			String cookie = getCookie(url);
			if(!TextUtils.isEmpty(cookie)){
				httpConnection.setRequestProperty("Cookie", cookie);
			}
			if(!TextUtils.isEmpty(contentType)){
				httpConnection.setRequestProperty("Content-Type", contentType);
			}
			LogUtils.logDebug(DEBUG, "httpRequest header:" + httpConnection.getRequestProperties().toString());
			String responesRes = "";
			int responesCode = -1;
			try {
				// The method is set before any body is written, because the output stream and the
				// response code both depend on it.
				httpConnection.setRequestMethod(requestMethod);
				if("application/x-www-form-urlencoded".equals(contentType)){
					// The form body is copied from the entity in 8192-byte chunks until read
					// returns -1.
					HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
					InputStream in = entity.getContent();
					byte[] buffer = new byte[8192];
					OutputStream os = httpConnection.getOutputStream();
					int len = 0;
					while ((len = in.read(buffer)) >= 0) {
						os.write(buffer, 0, len);
						os.flush();
					}
				}else{
					// For other content types the pairs are turned into one string by
					// EMMDataParser and sent in the default charset; an empty string sends no
					// body.
					String data = EMMDataParser.NameValuePairList2Sting(nameValuePairs);
					if(!TextUtils.isEmpty(data)){
						byte[] buffer = data.getBytes();
						OutputStream os = httpConnection.getOutputStream();
						os.write(buffer, 0, buffer.length);
						os.flush();
					}
				}
				// getResponseCode sends the request and must come before the body is read.
				responesCode = httpConnection.getResponseCode();
				LogUtils.log("responesCode = " + responesCode +" url:" + url);
				// HttpURLConnection throws from getInputStream for error statuses; for a 404, the
				// status code is already stored but the body stays "".
				responesRes = InputStreamUtils.InputStreamTOString(httpConnection.getInputStream());
				LogUtils.logDebug(DEBUG, "res:" + responesRes + " url:" + url);
			}catch (Exception e) {
				LogUtils.log("sendHttpRequest Exception:" + e.getMessage());
				e.printStackTrace();
			}finally{
				result.setResult(responesRes);
				result.setStatusCode(responesCode);
				try {
					httpConnection.disconnect();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}else{
			LogUtils.logError("sendHttpRequest get HttpRequrstResult error!");
		}
		return result;
	}
	
	/**
	 * Same flow as the list overload, but the body is the given string as-is, and it is skipped
	 * when the string is empty.
	 */
	private static HttpRequrstResult sendHttpRequest(String data, String url, Context mCtx, 
			WWidgetData wData,
			boolean isCaAuth, String contentType, String requestMethod){
		LogUtils.logDebug(DEBUG, "sendHttpRequest url:" + url);
		HttpURLConnection httpConnection = getHttpURLConnection(mCtx, url, isCaAuth);
		HttpRequrstResult result = new HttpRequrstResult();
		if(httpConnection != null){
			addHttpURLConnectionHeader(httpConnection, wData);
			String cookie = getCookie(url);
			if(!TextUtils.isEmpty(cookie)){
				httpConnection.setRequestProperty("Cookie", cookie);
			}
			if(!TextUtils.isEmpty(contentType)){
				httpConnection.setRequestProperty("Content-Type", contentType);
			}
			LogUtils.logDebug(DEBUG, "httpRequest header:" + httpConnection.getRequestProperties().toString());
			LogUtils.logDebug(DEBUG, "httpRequest data:" + data);
			String responesRes = "";
			int responesCode = -1;
			try {
				httpConnection.setRequestMethod(requestMethod);
				if(!TextUtils.isEmpty(data)){
					byte[] buffer = data.getBytes();
					OutputStream os = httpConnection.getOutputStream();
					os.write(buffer, 0, buffer.length);
					os.flush();
				}
				responesCode = httpConnection.getResponseCode();
				LogUtils.log("responesCode = " + responesCode +" url:" + url);
				responesRes = InputStreamUtils.InputStreamTOString(httpConnection.getInputStream());
				LogUtils.logDebug(DEBUG, "res:" + responesRes + " url:" + url);
			}catch (Exception e) {
				LogUtils.log("sendHttpRequest Exception:" + e.getMessage());
				e.printStackTrace();
			}finally{
				result.setResult(responesRes);
				result.setStatusCode(responesCode);
				try {
					httpConnection.disconnect();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}else{
			LogUtils.logError("sendHttpRequest get HttpRequrstResult error!");
		}
		return result;
	}
	
	/**
	 * Downloads url into file and returns true only when the status is 200 and at least one byte
	 * was written. Any other status returns false without creating the file.
	 */
	public static boolean getGetFileData(String url, Context mCtx, 
			WWidgetData wData,
			File file){
		LogUtils.logDebug(DEBUG, "getGetFileData url:" + url);
		boolean isSuccess = false;
		InputStream in = null;
		OutputStream os = null;
		HttpURLConnection httpConnection = EMMHttpClient.getHttpURLConnection(mCtx, url, false);
		// No connection (empty or malformed URL, or a failed HTTPS setup) returns false before the
		// file is touched.
		if(httpConnection == null){
			return isSuccess;
		}
		addHttpURLConnectionHeader(httpConnection, wData);
		String cookie = getCookie(url);
		if(!TextUtils.isEmpty(cookie)){
			httpConnection.setRequestProperty("Cookie", cookie);
		}
		LogUtils.logDebug(DEBUG, "getGetFileData header：" + httpConnection.getRequestProperties().toString());
		try {
			httpConnection.setRequestMethod("GET");
			int responesCode = httpConnection.getResponseCode();
			if (200 == responesCode) {
				in = httpConnection.getInputStream();
				// Opening the stream truncates any existing file. If the read fails partway, the
				// file keeps the bytes written so far and the method returns false.
				os = new FileOutputStream(file);
				int len = -1;
				long fileSize = 0;
				byte buffer[] = new byte[4096];
				while ((len = in.read(buffer, 0, buffer.length)) != -1) {
					fileSize += len;
					os.write(buffer, 0, len);// write to the target file
					
				}
				os.flush();
				// A 200 response with an empty body leaves an empty file but still counts as
				// failure.
				if(fileSize > 0){
					isSuccess = true;
				}
			}else{
				LogUtils.logError("getGetFileData error code = " + responesCode);
			}
			LogUtils.log("responesCode = " + responesCode);
		}catch (Exception e) {
			LogUtils.log("sendPostJsonData Exception：" + e.getMessage());
			e.printStackTrace();
		}finally{
			// The connection is disconnected first, then the file and network streams are closed;
			// each close swallows its own exception.
			try {
				httpConnection.disconnect();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if(os != null){
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}
	
    /**
     * A null cookie is ignored. CookieSyncManager.getInstance throws unless
     * CookieSyncManager.createInstance was called earlier.
     */
    public static final void setCookie(String inUrl, String cookie) {
        if (cookie == null) {
            return;
        }
		CookieManager.getInstance().setCookie(inUrl, cookie);
		CookieSyncManager.getInstance().sync();
    }
	
    /**
     * Returns null when no cookie is stored for the URL; callers skip the Cookie header for null
     * or empty values.
     */
    private static final String getCookie(String inUrl){
    	return CookieManager.getInstance().getCookie(inUrl);
    }
    
    /**
     * 自定义证书
     * @param isCertificate
     * @param cPassWord
     * @param cPath
     * @param ctx
     */
    public static void setCertificate(boolean isCertificate, String cPassWord, String cPath, Context ctx) {
        // These values stay in static fields and apply to every later HTTPS request made without
        // CA auth.
        mIsCertificate = isCertificate;
        mPassWord = cPassWord;
        mPath = cPath;
	}
    
    /**
     * AppCan自带证书
     */
    public static void setAppCanCertificate(AppCanCertInfo info){
    	// Stored for requests made with isCaAuth true, which use its certificate path and
    	// password.
    	mCertInfo = info;
    }

	/**
	 * Shuts down the connection manager of each registered HttpClient, then empties the list.
	 */
	public static void close() {
		for (HttpClient httpClient : httpClients) {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		}
		httpClients.clear();
	}
	
	private static HttpURLConnection getHttpURLConnection(Context mCtx, String urlStr, boolean isCaAuth){
		HttpURLConnection httpConnection = null;
		try {
			if(!TextUtils.isEmpty(urlStr)){
				URL url = new URL(urlStr);
				if (urlStr.startsWith("http://")) {
					httpConnection = (HttpURLConnection) url.openConnection();
				} else {
					if(!isCaAuth){
						if(EMMHttpClient.mIsCertificate){
							httpConnection = Http.getHttpsURLConnectionWithCert(url, mPassWord, 
									mPath, mCtx);
						}else{
							httpConnection = Http.getHttpsURLConnection(url);
						}
					}else{
						if (mCertInfo != null) {
							httpConnection = Http.getHttpsURLConnectionWithCert(url,
									mCertInfo.getCertPwd(), mCertInfo.getCertPath(), mCtx);
						} else {
							LogUtils.e(TAG, LogUtils.getLineInfo() + "mCertInfo is null");
						}
					}
				}
			}else{
				LogUtils.logError("getHttpConnection url is null!");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		if (httpConnection != null) {
			// Both the read and connect timeouts are 40000 ms, which is 40 seconds.
			httpConnection.setReadTimeout(40000);
			httpConnection.setConnectTimeout(40000);
		}
		return httpConnection;
	}
	
	public static String updateStrategyReportDownLoadCompleted(Context context, WWidgetData mWData, String strategyId){
		return null;
	}
	
	/**
	 * Returns "" without sending anything when strategyId is empty. mWData must be non-null,
	 * because it is read in the final log line.
	 */
	public static String updateStrategyReportBeforeDownLoad(Context context, WWidgetData mWData, String strategyId){
		String result = "";
		if(!TextUtils.isEmpty(strategyId)){
			String url = ResoureFinder.getInstance().getString(context, "widget_startup_report_host") +
                    "/updateStrategy/{strategyId}";
			url = url.replace("{strategyId}", strategyId);
			LogUtils.logDebug(DEBUG, "updateStrategyReport url:" + url);
			List<NameValuePair> nameValuePairsReport = new ArrayList<NameValuePair>();
			// The only form field is appId. It is posted url-encoded, and only the response body
			// is returned; the status code is dropped.
			nameValuePairsReport.add(new BasicNameValuePair("appId", mWData.m_appId));
			result = sendPostDataByNameValuePair(url, nameValuePairsReport, context, mWData, 
					false).getResult();
		}
		LogUtils.logDebug(DEBUG,"updateStrategyReport appId:" + mWData.m_appId + " strategyId:" + strategyId + " result:" + result);
		return result;
	}
}
