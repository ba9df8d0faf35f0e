/*
 * Static client for the OA server's HTTP actions: file upload and download, list queries, form and
 * flow operations, attachments and account settings. Most methods build a query string such as
 * "getNews=1&userId=…&key=…", which is resolved against LinkedSystemHelper's base URL plus
 * "action?", and pass it to HttpUtilEx or HttpClient. They return a JSONArray, a Result, a raw
 * string or a boolean. List reads go through getRowJSONArray and getJSONArrayByName; under
 * Feature.TEST these read a bundled asset file instead of calling the server. State shared across
 * calls: timeOffset (written by syncServerTime), tryPost (limits saveXForm to one retry) and
 * LoginService.loginTime (set by login(Context), checked by getXForm). Attachment opening goes
 * through openFile, which picks a viewer, a direct download or a directory picker based on the
 * file name.
 */
package com.ue.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.device.util.Device;
import com.ue.asf.filebrowser.FileBrowserActivity;
import com.ue.asf.http.HttpClient;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.JSONHelper;
import com.ue.asf.util.LocationUtil;
import com.ue.asf.util.StreamHelper;
import com.ue.asf.wps.WPSClient;
import com.ue.asf.wps.util.SettingPreference;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.calendar.entity.Remind;
import com.ue.oa.config.Configuration;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.flow.FlowHelper;
import com.ue.oa.flow.entity.FlowNode;
import com.ue.oa.module.connection.NetworkUtils;
import com.ue.oa.module.connection.sangfor.SangforVPNManager;
import com.ue.oa.module.list.util.DataListUtils;
import com.ue.oa.user.service.LoginService;
import com.ue.oa.user.sync.UserInfoSync;
import com.ue.oa.util.AttachmentHelper;
import com.ue.oa.util.DataUtils;
import com.ue.oa.util.DeviceUtils;
import com.ue.oa.util.FileUtils;
import com.ue.oa.util.HttpUtilEx;
import com.ue.oa.util.LinkedSystemHelper;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.PinyinUtil;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.OperationType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.DateHelper;
import xsf.util.StringHelper;

/**
 * 
 * [OA应用服务接口]
 * 
 */
public class EzwebClient {
	
	/**
	 * Log tag used by syncServerTime and syncAll.
	 */
	private static String TAG = EzwebClient.class.getSimpleName();
	
	/**
	 * Milliseconds by which the device clock is ahead of the server clock (client minus server).
	 * It is written only by the syncServerTime callback and stays 0 until a server time has been
	 * parsed. Example: device 10:00:05.000 and server 10:00:00 give 5000; a device running behind
	 * gives a negative value.
	 */
	public static long timeOffset = 0;

	/** 天气页面地址 (settable from the config as EzwebClient.WEATHER_URL) */
	public static String WEATHER_URL = "http://m.weathercn.com/index.do";
	
	/**
	 * Re-entry guard for saveXForm. It is true only while the single retry after a re-login runs,
	 * so that nested call cannot trigger another login and retry. Being static, it is shared by
	 * every caller in the process.
	 */
	private static boolean tryPost = false;
	
	
	/**
	 * [上传文件]
	 * 
	 * @param context
	 * @param url
	 * @param file
	 * @param extras
	 * @return
	 */
	public static Result upload(Context context, String url, File[] file, Bundle extras) {
		// Delegates with isFailNotify set to true, so a missing network or a null response shows a
		// toast.
		return upload(context, url, file, true, extras);
	}
	
	
	/**
	 * [上传单个文件]
	 * 
	 * @param context
	 * @param url
	 * @param file
	 * @param extras
	 * @return
	 */
	public static Result upload(Context context, String url, File file, Bundle extras) {
		// Wraps the single file in a one-element array so the multi-file upload handles it.
		return upload(context, url, new File[]{file}, extras);
	}
	
	
	/**
	 * [上传文件]
	 * 
	 * @param context
	 * @param url
	 * @param file
	 * @param isFailNotify
	 * @param extras
	 * @return
	 */
	public static Result upload(Context context, String url, File[] file, boolean isFailNotify, Bundle extras) {
		// Returned as is when there is no network, so callers get a non-null failure Result in
		// that case.
		Result result = new Result(false, "操作失败");
		
		if (NetworkUtils.checkNetwork(context)) { // 有网络
			// A relative action such as "uploadPhoto=1&userId=7" becomes baseUrl +
			// "action?uploadPhoto=1&userId=7". A URL that Utils.isQualifiedUrl accepts is used
			// unchanged. A null or empty url is left untouched.
			String acturalUrl = url;
			
			if (!StringHelper.isNullOrEmpty(url) && !Utils.isQualifiedUrl(url)) {
				String baseUrl = LinkedSystemHelper.getBaseUrl(extras);
				acturalUrl = baseUrl + "action?" + url;
			}
			// The domain is joined with "&", so the URL must already carry a query string by this
			// point.
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				acturalUrl += "&domain=" + Uri.encode(Feature.JIANGSU_TOBACCO_DOMAIN);
			}
			HttpClient httpClient = new HttpClient();
			// Replaces the default failure Result. The value can be null, and the toast check
			// below handles that case.
			result = httpClient.postFileForResult(acturalUrl, file);
			
			 // 保存日志
	        if (Feature.DEBUG) {
	            // Debug-only trace of the final URL, the file array and the result, written
	            // through LogUtil.
	            String content = "[EzwebClient.upload()]\n";
	            content += "url:" + acturalUrl + "\n";
	            content += "file:" + file + "\n\n";
	            content += "=result:" + result;
	            LogUtil.printLog(content);
	        }
	        
			// Only a null result triggers the request-failed toast. A non-null Result that reports
			// failure is returned without a message. Toasts are suppressed in test mode or when
			// the caller opts out.
			if (result == null && !Feature.TEST && isFailNotify) {
				SystemUtils.showToastOnUIThread(context, ResourceUtils.getInstance().getStringId(R.string.request_fail));
			}
		} else {
			if (!Feature.TEST && isFailNotify) {
				SystemUtils.showToastOnUIThread(context, ResourceUtils.getInstance().getStringId(R.string.network_unavailable));
			}
		}
		
		return result;
	}
	
	
	/**
	 * [下载文件]
	 * 
	 * @param context
	 * @param url
	 * @param localPath
	 * @param extras
	 * @return
	 */
	public static boolean download(Context context, String url, String localPath, Bundle extras) {
		// Delegates with failure notification enabled.
		return download(context, url, localPath, true, extras);
	}
	
	
	/**
	 * [下载文件]
	 * 
	 * @param context
	 * @param url
	 * @param localPath
	 * @param isFailNotify
	 * @param extras
	 * @return
	 */
	public static boolean download(Context context, String url, String localPath, boolean isFailNotify, Bundle extras) {
		// Stays false when there is no network, so the caller cannot tell a missing network from a
		// failed transfer by the return value alone.
		boolean result = false;
		
		if (NetworkUtils.checkNetwork(context)) { // 有网络
			String acturalUrl = url;
			
			// Relative actions are resolved against the linked system's base URL, the same way
			// upload does it.
			if (!StringHelper.isNullOrEmpty(url) && !Utils.isQualifiedUrl(url)) {
				String baseUrl = LinkedSystemHelper.getBaseUrl(extras);
				acturalUrl = baseUrl + "action?" + url;
			}
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				acturalUrl += "&domain=" + Uri.encode(Feature.JIANGSU_TOBACCO_DOMAIN);
			}
			HttpClient httpClient = new HttpClient();
			// HttpClient.downFile writes the response to localPath and reports success as a
			// boolean. Unlike upload, a failed download shows no toast here.
			result = httpClient.downFile(acturalUrl, localPath);
			
			if (Feature.DEBUG) {
				String content = "[EzwebClient.download()]\n";
				content += "url:" + acturalUrl + "\n";
				content += "localPath:" + localPath + "\n\n";
				content += "=result:" + result;
				LogUtil.printLog(content);
			}
		} else {
			// The only toast download shows is for a missing network, and it appears only outside
			// test mode when the caller asked for notifications.
			if (!Feature.TEST && isFailNotify) {
				SystemUtils.showToastOnUIThread(context, ResourceUtils.getInstance().getStringId(R.string.network_unavailable));
			}
		}
		
		return result;
	}

	/**
	 * [根据Action，获取以"rows"为主对象的json]
	 * 
	 * @param context
	 * @param action
	 * @param page
	 * @param pageSize
	 * @param extras
	 * @return json
	 */
	public static JSONArray getRowJSONArray(Context context, String action, int page, int pageSize, Bundle extras) {
		// Fixes the object name to "rows", the key every list response in this class is read from.
		return getJSONArrayByName(context, action, page, pageSize, "rows", extras);
	}
	
	
	/**
	 * [获取指定Assets里的json文件]
	 * 
	 * @param context
	 * @param name
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static JSONObject getJSONObject(Context context, String name, int page, int pageSize) {
		// Reads and parses an asset file named by name. The result is null when context is null,
		// the file content is null or empty, or the text is not valid JSON; the parse exception is
		// caught and printed.
		JSONObject json = null;
		if (context != null) {
			String json_s = FileHelper.getAssetsFileContext(context, name);
			if (StringHelper.isNotNullAndEmpty(json_s)) {
				try {
					json = new JSONObject(json_s);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	/**
	 * [根据Action，获取json里的子对像的指定属性]
	 * 
	 * @param context
	 * @param action
	 * @param page
	 * @param pageSize
	 * @param objectName 对象名字
	 * @param extras
	 * @return json的子对象
	 */
	public static JSONArray getJSONArrayByName(Context context, String action, int page, int pageSize, String objectName, Bundle extras) {
		// Null is returned whenever no JSONObject is obtained or the object lacks objectName,
		// because getJSONArray throws and the exception is caught below.
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObject;
			// In test mode the action string is used as an asset file name, which is why test
			// branches elsewhere pass names like "files.json" in place of an action.
			if (Feature.TEST) {
				jsonObject = getJSONObject(context, action, page, pageSize);
			} else {
				// Live mode sends the action with paging through HttpUtilEx.get, using the extras
				// to choose the linked system.
				jsonObject = HttpUtilEx.get(context, action, page, pageSize, extras);
			}
			if (jsonObject != null) {
				jsonArray = jsonObject.getJSONArray(objectName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	
	/**
	 * [获取Assets里json文件中以"rows"为主对象的数组]
	 * 
	 * @param context
	 * @param fileName
	 * @param page
	 * @param pageSize
	 * @return json
	 */
	public static JSONArray getJSONArray(Context context, String fileName, int page, int pageSize) {
		// Always reads page 0 with size 0. If the asset is missing or invalid, getJSONObject
		// returns null, the dereference throws, and the catch turns that into a null return.
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObject = getJSONObject(context, fileName, 0, 0);
			jsonArray = jsonObject.getJSONArray("rows");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	
	/**
	 * [解析json字符串中以"rows"为主对象的数组]
	 * 
	 * @param context
	 * @param json
	 * @return json
	 */
	public static JSONArray getJSONArray(Context context, String json) {
		// Parses a JSON text and returns its "rows" array. Null or malformed input, or a missing
		// "rows" key, gives null.
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			jsonArray = jsonObject.getJSONArray("rows");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	
	/**
	 * [GET方式请求，用于获取srver上的一些信息]
	 * 
	 * @param context
	 * @param action
	 * @param pageIndex
	 * @param pageSize
	 * @param callback
	 */
	public static void getInThread(Context context, String action, int pageIndex, int pageSize, HttpGetCallback callback) {
		// The request runs on a new background thread. The callback is invoked on that worker
		// thread, not on the UI thread.
		HttpGetThread thread = new HttpGetThread(context, action, pageIndex, pageSize, callback);
		thread.start();
	}
	
	/**
	 * Reads an asset file's text and extracts its "rows" array through the string overload of
	 * getJSONArray.
	 */
	public static JSONArray getJSONContent(Context context, String contentName) {
		String ret = FileHelper.getAssetsFileContext(context, contentName);
		return getJSONArray(context, ret);
	}
	
	/**
	 * [上传XForm附件]
	 * 
	 * @param context
	 * @param infoId
	 * @param type
	 * @param filePath
	 * @param extras
	 * @return
	 */
	public static Result uploadXFormAttachment(Context context, String infoId, String type, String filePath, Bundle extras) {
		// Relative action; uploadFile prefixes the base URL. The user id comes from the linked
		// system chosen by extras.
		String url = "attachUploadAction=0&info_id=" + infoId + "&user_id=" + LinkedSystemHelper.getUserId(extras) + "&type=" + type;
		return uploadFile(context, url, filePath, extras);
	}
	
	
	/**
	 * [上传个人头像]
	 * 
	 * @param context
	 * @param newImgPath
	 * @return
	 */
	public static Result uploadHeadPhoto(Context context, String newImgPath) {
		// Null extras make LinkedSystemHelper use its default system for both the user id and the
		// base URL.
		String url = "uploadPhoto=1&userId=" + LinkedSystemHelper.getUserId(null);
		return uploadFile(context, url, newImgPath, null);
	}
	
	
	/**
	 * [上传修改文档]
	 * 
	 * @param context
	 * @param infoId
	 * @param filePath
	 * @param extras
	 * @return
	 */
	public static Result uploadModificationWord(Context context, String infoId, String filePath, Bundle extras) {
		// Uploads the file under the given info id. The base URL is added by uploadFile.
		String url = "uploadSavedFileAction=1&id=" + infoId;
		return uploadFile(context, url, filePath, extras);
	}
	
	
	/**
	 * [上传意见附件]
	 * 
	 * @param context
	 * @param infoId
	 * @param pid
	 * @param pnid
	 * @param filePath
	 * @param extras
	 * @return
	 */
	public static Result uploadOpinionAttachment(Context context, String infoId, String pid, String pnid, String filePath, Bundle extras) {
		// Attaches the file to an opinion identified by info id, pid and pnid, tagged with the
		// current user id.
		String url = "comAttachUploadAction=0&info_id=" + infoId + "&pid=" + pid + "&pnid=" + pnid + "&userId=" + LinkedSystemHelper.getUserId(extras);
		return uploadFile(context, url, filePath, extras);
	}
	
	
	/**
	 * [上传单个文件]
	 * 
	 * @param context
	 * @param url
	 * @param filePath
	 * @param extras
	 * @return
	 */
	public static Result uploadFile(Context context, String url, String filePath, Bundle extras) {
		// Wraps one path in an array for the multi-file overload.
		return uploadFile(context, url, new String[]{filePath}, extras);
	}
	
	
	/**
	 * [上传文件]
	 * 
	 * @param context
	 * @param url
	 * @param filePath
	 * @param extras
	 * @return
	 */
	public static Result uploadFile(Context context, String url, String[] filePath, Bundle extras) {
		// Unlike upload, this returns null, not a failure Result, when there is no network.
		Result result = null;
		
		if (NetworkUtils.checkNetwork(context)) { // 有网络
			// When the context is a BaseActivity, messages 1 and 2 are sent to it before and after
			// the upload. Both are skipped for any other context type.
			if (context instanceof BaseActivity) {
				((BaseActivity) context).sendInThread(1);
			}
			
			String baseUrl = LinkedSystemHelper.getBaseUrl(extras);
			// The base URL is always prefixed here, so callers pass only the relative action. The
			// nested upload call then receives a full URL and does not prefix it again.
			url = baseUrl + "action?" + url;
			
			// Builds one File per path in the same order. An empty array produces an upload with
			// no files.
			File[] file = new File[filePath.length];
			for (int i = 0; i < filePath.length; i++) {
				file[i] = new File(filePath[i]);
			}
			// Null extras are passed because the URL is already absolute. The nested call still
			// toasts on a null result.
			result = upload(context, url, file, null);
			
			if (context instanceof BaseActivity) {
				((BaseActivity) context).sendInThread(2);
			}
		} else {						// 没有网络
			// The toast is suppressed in test mode; this method has no opt-out flag.
			if (!Feature.TEST) {
				SystemUtils.showToastOnUIThread(context, ResourceUtils.getInstance().getStringId(R.string.network_unavailable));
			}
		}
		
		return result;
	}
	
	/**
	 * [在服务器端同步系统时间到服务器的时间差]
	 * 
	 * @param context
	 */
	public static void syncServerTime(Context context) {
		// Callback run on the HttpGetThread worker once the syncTime response, possibly null, has
		// been fetched.
		HttpGetCallback callback = new HttpGetCallback() {
			
			@Override
			public void loadResult(JSONObject ret) {
				Log.i(TAG, "loadResult:" + ret);
				// A missing "time" key yields "", which DateHelper.parseDateTime is expected to
				// reject, leaving the previous offset in place.
				String time = JSONHelper.getString(ret, "time", "");
				Date clientTime = new Date();
				Date serverTime = DateHelper.parseDateTime(time);
				if (serverTime != null) {
					// Example: device time 12:00:03.000 and server time "12:00:00" give an offset
					// of 3000.
					EzwebClient.timeOffset = clientTime.getTime() - serverTime.getTime();
				}
				Log.i(TAG, "time offset:" + EzwebClient.timeOffset);
			}
		};

		String action = "syncTime=0";
		// Paging is irrelevant for this action, so both values are 0. The call returns
		// immediately.
		getInThread(context, action, 0, 0, callback);
	}
	
	public static void syncAll(Context context, UserInfoSync.DataSyncCallback callback) {
		// Starts the user-data sync and returns without waiting for it; results arrive through the
		// given callback.
		UserInfoSync userDataSync = new UserInfoSync(context);
		userDataSync.sync(callback);
		Log.i(TAG, "UserInfoSync started");
	}
	
	
	/**
	 * [获取指定模版内容]
	 * 
	 * @param context
	 * @param formId	机器码
	 * @param param		附加的参数
	 * @param extras
	 * @return
	 */
	public static String getXForm(Context context, String formId, String param, Bundle extras) {
		// Null param becomes "" so the query ends with "&" rather than the text "null".
		if (param == null) {
			param = "";
		}
		String url = "";
		
		// Logs in again when the last successful login is older than the configured timeout. The
		// login result is not checked; the form request is sent either way.
		if (System.currentTimeMillis() - LoginService.loginTime > Configuration.TIME_XFORM_SESSION_TIMEOUT) {
			login(context);
		}
		// Shared part of the query: form number, XML query type, then any extra parameters
		// supplied by the caller.
		String formParam = "formNo=" + formId + "&queryType=xml&" + param;
		// Dot-net mode builds an absolute URL: a fixed proxy URL for PROJECT_JIANGSU_TOBACCO,
		// otherwise the linked form URL with either the proxy action or the GLG page. The other
		// mode sends a relative xformAction query with ASFApplication.USER_ID.
		if (Feature.DOT_NET) {
			String baseFormUrl = LinkedSystemHelper.getDotNetFormUrl(extras);
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				url = OAApplication.DOT_NET_FORM_URL + "action?formProxyAction=getFormDetail&";
			} else {
				if (Feature.FEATURE_DOT_NET_FORM_PROXY) {
					url = baseFormUrl + "action?commonFormProxyAction=getFormDetail&";
				} else {
					url = baseFormUrl + "GLG/filequery.aspx?";
				}
			}
			url += formParam + "&user_id=" + LinkedSystemHelper.getUserId(extras);
		} else {
			url = "xformAction=query&" + formParam + "&user_id=" + ASFApplication.USER_ID;
		}
		// Feature.XFORM_HD is compared as the string "1", so any other value leaves the flag off.
		if ("1".equals(Feature.XFORM_HD)) {
			url += "&hd=1";
		}
		// Returns the raw response text, which may be null; it is not parsed here.
		String ret = HttpUtilEx.getContent(context, url, null);
		
		if (Feature.DEBUG) {
			String fileName = url + "\n" + "============================" + "\n" + ret;
			// Debug mode writes the request URL and response, separated by a line of equals signs,
			// to oa_log_xform.log in the work directory.
			FileHelper.setFileContent(ASFApplication.getWorkDir() + "oa_log_xform.log", fileName);
		}
		
		return ret;
	}
	
	
	/**
	 * [保存XForm模版]
	 * 
	 * @param context
	 * @param formId	机器码
	 * @param content 	数据
	 * @param extras
	 * @return
	 */
	public static Result saveXForm(Context context, String formId, String content, Bundle extras) {
		String url = "";
		// Endpoint selection mirrors getXForm, but uses the save variants. Every branch leaves the
		// URL ready for a trailing parameter, so XNO can be appended directly.
		if (Feature.DOT_NET) {
			String baseFormUrl = LinkedSystemHelper.getDotNetFormUrl(extras);
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				url = OAApplication.DOT_NET_FORM_URL + "action?formProxyAction=saveForm&";
			} else {
				if (Feature.FEATURE_DOT_NET_FORM_PROXY) {
					url = baseFormUrl + "action?commonFormProxyAction=saveForm&";
				} else {
					url = baseFormUrl + "GLG/FlowSave.aspx?";
				}
			}
		} else {
			url = "XForm=0&Action=save&";
		}
		
		url += "XNO=" + formId;
		
		// Posts the form content as the request body. Null extras mean the default linked system.
		Result ret = HttpUtilEx.submit2(context, url, content, null);
		
		// session 失效
		if (!tryPost && ret != null && ret.getResultCode() == 101002 && login(context)) {
			tryPost = true;
			// The recursive call sees tryPost as true, so a second 101002 result is returned to
			// the caller rather than retried.
			ret = saveXForm(context, formId, content, extras);
			tryPost = false;
		}
		
		return ret;
	}
	
	
	/**
	 * [<br>
	 * 登录]<br>
	 * 返回值：			<br>
	 * <li>success:	true/false<br>
	 * <li>userId	用户ID
	 * <br>
	 * @param loginName
	 * @param password
	 * @param captcha
	 * @return
	 */
	public static JSONObject login(Context context, String loginName, String password, String captcha) {
		// Builds the JSON login body. The device id is always sent, and the ICCID is sent only in
		// SIM mode.
		JSONObject object = new JSONObject();
		JSONHelper.put(object, "logname", loginName);
		JSONHelper.put(object, "password", password);
		JSONHelper.put(object, "captcha", captcha);
		JSONHelper.put(object, "device_id", DeviceUtils.getDeviceId(context));
		// SIM authentication takes precedence; SMS one-time-password mode applies only when the
		// VPN manager does not report SIM type.
		if (SangforVPNManager.isSIMType()) {
			JSONHelper.put(object, "auth_type", "SIM");
			JSONHelper.put(object, "iccid", DeviceUtils.getICCID(context));
		} else if (Feature.FEATURE_LOGIN_SMS) {
			JSONHelper.put(object, "auth_type", "SMS"); // 动态口令
		}
		
		String jsonString = object.toString();
		// Sends the body to the userLogin action and returns the parsed response, or null on
		// failure.
		JSONObject result = HttpUtilEx.submitWithContent(context, "userLogin=1", jsonString, null);
		
		return result;
	}
	
	
	/**
	 * [<br>
	 * 登录]<br>
	 * 返回值：			<br>
	 * <li>success:	true/false<br>
	 * <li>userId	用户ID
	 * <br>
	 * @param loginName
	 * @param password
	 * @return
	 */
	public static JSONObject login(Context context, String loginName, String password) {
		// Logs in with an empty captcha.
		return login(context, loginName, password, "");
	}
	
	
	/**
	 * [<br>
	 * 登录]<br>
	 * 返回值：			<br>
	 * <li>success:	true/false<br>
	 * @param context
	 * @return
	 */
	public static boolean login(Context context) {
		// Uses the credentials stored in ASFApplication, so it only works after they have been set
		// by an earlier login.
		JSONObject result = login(context, ASFApplication.LOGIN_NAME, ASFApplication.PASSWORD_KEY);
		if (result != null) {
			// Success means rcode == 1. A response without rcode defaults to -2 and counts as
			// failure.
			int rcode = JSONHelper.getInt(result, "rcode", -2);
			if (rcode == 1) {
				// Refreshing loginTime resets the session window that getXForm checks before
				// fetching a form.
				LoginService.loginTime = System.currentTimeMillis();
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * [<br>
	 * 删除XForm文件]<br>
	 * 返回值：<br>
	 * <li>success 	true/false<br>
	 * <li>msg 		描述信思
	 * <br>
	 * @param context
	 * @param xform01InfoId
	 * @return
	 */
	public static Result deleteXForm(Context context, String xform01InfoId) {
		// Sends the form record id as info_id in the JSON body.
		JSONObject object = new JSONObject();
		JSONHelper.put(object, "info_id", xform01InfoId);
		
		Result ret = HttpUtilEx.submit2(context, "deleteXFormFile=1", object.toString(), null);
		
		return ret;
	}
	
	
	/**
	 * [<br>
	 * 延时]<br>
	 * 返回值:<br>
	 * <li>success 	true/false<br>
	 * <li>msg 		提示信息<br>
	 * <br>
	 * @param context
	 * @param gInboxId
	 * @param extras
	 * @return
	 */
	public static Result delayFile(Context context, String gInboxId, Bundle extras) {
		// Posts the inbox id to the delay action on the system chosen by extras.
		JSONObject object = new JSONObject();
		JSONHelper.put(object, "id", gInboxId);
		
		Result ret = HttpUtilEx.submit2(context, "transferDelayFile=1", object.toString(), extras);
		
		return ret;
	}
	
	
	/**
	 * [<br>
	 * 签收]<br>
	 * 返回值:<br>
	 * <li>success 	true/false<br>
	 * <li>msg 		提示信息<br>
	 * <br>
	 * @param context
	 * @param gInboxId
	 * @return
	 */
	public static Result receiveFile(Context context, String gInboxId) {
		// Signs for the inbox item on the default linked system.
		JSONObject object = new JSONObject();
		JSONHelper.put(object, "id", gInboxId);
		
		Result ret = HttpUtilEx.submit2(context, "receiveFile=1", object.toString(), null);
		
		return ret;
	}
	
	
	/**
	 * [<br>
	 * 	 获取后续流程节点<br>
	 * 返回JSON串：<br>
	 * <li>success		true/false<br>
	 * <li>data<br>
	 * <li>msg<br>
	 * 
	 * <br>
	 * @param context
	 * @param extras		表单参数
	 * @param xformExtras	请求参数
	 * @return
	 */
	public static String getFlowNode(Context context, Bundle extras, Bundle xformExtras) {
		String ret = "";
		
		// extras must not be null, because its IS_JUMP flag is read before anything else. The flag
		// chooses jump nodes or ordinary next nodes.
		boolean isJump = extras.getBoolean("IS_JUMP", false);
		
		// Test mode returns one of two bundled XML files. An IOException leaves the result as "".
		if (Feature.TEST) {
			AssetManager am = context.getResources().getAssets();
			try {
				InputStream is;
				if (isJump) { // 跳转节点
					is = am.open("flow_jump_node.xml");
				} else {
					is = am.open("flow_jump.xml");
				}
				ret = StreamHelper.streamToString(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			String flowParam = FlowHelper.getFlowParams(extras, xformExtras);
			// The flow parameters are URI-encoded because they travel as a single query value. The
			// istz parameter carries the literal "true" or "false".
			flowParam = Uri.encode(flowParam);
			
			String baseFlowUrl = LinkedSystemHelper.getFlowUrl(xformExtras);
			String url = baseFlowUrl + "ds_Flow/moblieGetNodeUsers.action?istz=" + isJump + "&flowParms=" + flowParam;
			ret = HttpUtilEx.getContent(context, url, null);
		}
		
		return ret;
	}
	
	
	/**
	 * [办文流转到下一节点]
	 * 返回json串：{"success":true | false, "msg":错误提示信息}
	 * 
	 * @param context
	 * @param nodes 下一节点
	 * @param xform01Params 
	 * @param extras
	 * @return
	 */
	public static String sendFlow(Context context, List<FlowNode> nodes, Bundle xform01Params, Bundle extras) {
		// Flow endpoints use LinkedSystemHelper's flow base URL, not the action base URL.
		String baseFlowUrl = LinkedSystemHelper.getFlowUrl(extras);
		String url = baseFlowUrl + "ds_Flow/moblieSending.action?";
		
		String ret;
		
		// The send parameters are built from the chosen nodes and the form parameters by
		// FlowHelper and posted as form fields.
		if (nodes != null) {
			// 参数
			Map<String, String> params = FlowHelper.getSendParams(nodes, xform01Params, extras);
			
			ret = HttpUtilEx.submitContent(context, url, params, false);
		} else { // 没选择流程的节点
			// Without nodes no request is made. A failure Result with the prompt text is
			// serialized to the same string shape the server returns.
			ret = new Result(false, "请选择流程").toString();
		}
		
		
		return ret;
	}
	
	
	/**
	 * 发送到流程末尾
	 * 
	 * @param context
	 * @param nodes
	 * @param xform01Params 
	 * @param extras
	 * @return
	 */
	public static String sendFlowToEnd(Context context, List<FlowNode> nodes, Bundle xform01Params, Bundle extras) {
		// The flow parameters go into the URL, encoded the same way as in getFlowNode, and the
		// POST carries an empty form map.
		String flowParam = FlowHelper.getFlowParams(xform01Params, extras);
		flowParam = Uri.encode(flowParam);
		
		String baseFlowUrl = LinkedSystemHelper.getFlowUrl(extras);
		String url = baseFlowUrl + "ds_Flow/MobileSendToEnd.jsp?flowParms=" + flowParam;
		
		String ret;
		
		// As in sendFlow, a null node list short-circuits to a serialized failure Result.
		if (nodes != null) {
			// 参数
			Map<String, String> params = new HashMap<String, String>();
			
			ret = HttpUtilEx.submitContent(context, url, params, false);
		} else { // 没选择流程的节点
			ret = new Result(false, "请选择流程").toString();
		}
		
		
		return ret;
	}
	
	
	/**
	 * [<br>
	 * 从发件箱收回正在办的流程]<br>
	 * 返回值:<br>
	 * <li>success			true/false<br>
	 * <li>msg				执行结果的提示信息<br>
	 * 
	 * <br>
	 * @param context
	 * @param xform01Params 
	 * @return
	 */
	public static Result recycleFlow(Context context, Bundle xform01Params) {
		// Uses the fixed OAApplication.FLOW_URL, not a linked-system flow URL, with the recycle
		// parameters from FlowHelper.
		String url = OAApplication.FLOW_URL + "ds_Flow/mobileReturnInBox.action?" + FlowHelper.getRecyleFlowParams(xform01Params);
		
		Result ret = HttpUtilEx.getResult(context, url, null);
		
		return ret;
	}
	
	
	/**
	 * [退文]<br>
	 * 返回值：<br>
	 * <li>success 		true/false<br>
	 * <li>msg 			提示信息<br>
	 * 
	 * <br>
	 * @param context
	 * @param xform01Params 
	 * @param reason
	 * @param extras
	 * @return
	 */
	public static Result fallBackFile(Context context, Bundle xform01Params, String reason, Bundle extras) {
		// Same endpoint as recycleFlow, but isth=1 is added and the reason is posted as the
		// TxtReason form field. The base URL comes from extras.
		String baseFlowUrl = LinkedSystemHelper.getFlowUrl(extras);
		String url = baseFlowUrl + "ds_Flow/mobileReturnInBox.action?";
		
		url += "isth=1&";
		url += FlowHelper.getRecyleFlowParams(xform01Params);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("TxtReason", reason);
		
		Result ret = HttpUtilEx.submitResult(context, url, params, false);
		
		return ret;
	}
	
	
	/**
	 * [获取新发公文列表]
	 * 
	 * @param context
	 * @param param
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getNewFileList(Context context, String param, int pageIndex, int pageSize) {
		JSONArray array = null;
		
		// Test mode parses new_file.json directly. A parse failure is swallowed and leaves the
		// array null.
		if (Feature.TEST) {
			String fileName = "new_file.json";
			String content = FileHelper.getAssetsFileContext(context, fileName);
			
			try {
				JSONObject object = new JSONObject(content);
				array = object.getJSONArray("rows"); 
			} catch (JSONException e) {
				
			}
			
		} else {
			// Live mode uses the shared row reader with the default linked system.
			String action = "getNewFile=1";
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取废纸蒌列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getFileRecycle(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array = null;
		
		if (Feature.TEST) {
			String fileName = "files.json";
			// In test mode the file name goes through getRowJSONArray, which treats it as an asset
			// name under Feature.TEST.
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			String action = "getFileRecycle=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取指定类型公文列表]
	 * 
	 * @param context
	 * @param key
	 * @param type 阅读类型
	 * @param pageIndex
	 * @param pageSize
	 * @param roundType
	 * @param extras
	 * @return
	 */
	public static JSONArray getFiles(Context context, String key, String type, int pageIndex, int pageSize, int roundType, Bundle extras) {
		JSONArray array = null;
		
		if (Feature.TEST) {
			String fileName = "files.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// roundType becomes the value of getInbox, and type is sent as readType. Both the user
			// id and the request go through the system selected by extras.
			String action = "getInbox=" + roundType + "&userId=" + LinkedSystemHelper.getUserId(extras) + "&key=" + key + "&readType=" + type;
			array = getRowJSONArray(context, action, pageIndex, pageSize, extras);
		}
		
		return array;
	}
	
	public static JSONArray getDocumentList(Context context, int pageIndex, int pageSize) {
		JSONArray array = null;
		if (Feature.TEST) {
			String fileName = "files.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Fixed query with no user id or key; only paging varies.
			String action = "getDocument=getData";
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		return array;
	}
	
	/**
	 * [获取延时文件列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getFileDelay(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array = null;
		
		if (Feature.TEST) {
			String fileName = "file_delay.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Delayed-file list filtered by key for the default system's user.
			String action = "getFileDelay=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	
	/**
	 * [获取待办文件(Trace)列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getFileTrace(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array = null;
		
		if (Feature.TEST) {
			String fileName = "files.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Trace list query; same shape as the delay and recycle lists apart from the action
			// name.
			String action = "getFileTrace=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [打开附件文件]
	 * 
	 * @param context
	 * @param id 附件id
	 * @param title 文件名
	 * @param params
	 * @param isEdit
	 * @param actName
	 * @param extras
	 */
	public static void openAttachment(final Context context, String id, final String title, String params, final boolean isEdit, final String actName, final Bundle extras) {
		// Non-null params are used verbatim as the action, replacing the built download query.
		// Null params fall back to a downloadFile query for the given id.
		String url;
		if (null == params) {
			url = "downloadFile=0&userId="+ LinkedSystemHelper.getUserId(extras) + "&fileId=" + id;
		} else {
			url = params;
		}
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			url += "&domain=" + Uri.encode(Feature.JIANGSU_TOBACCO_DOMAIN);
		}
		
		String baseUrl = LinkedSystemHelper.getBaseUrl(extras);
		// Absolute URL handed to WPSClient; final so the worker thread can capture it.
		final String url2 = baseUrl + "action?" + url;
		
		final String localFileName = title;
		
		// An empty id shows a toast on the calling thread, which must therefore be a Looper thread
		// such as the UI thread.
		if (StringHelper.isNotNullAndEmpty(id)) {
			
			final Context context2 = context;
			final String id2 = id;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// prepare() gives this worker its own message queue, so code below that needs
					// a Looper can run off the UI thread. The loop() call at the end serves that
					// queue and returns once the toasts openFile showed through it have had time to be
					// shown and hidden (a long toast lasts 3.5 seconds).
					Looper.prepare();
					
					// Constructed on the worker thread after Looper.prepare, so anything it
					// creates that needs a Looper binds to this thread.
					WPSClient wpsClient = new WPSClient(context);
					if (context2 instanceof BaseActivity) {
						((BaseActivity) context2).sendInThread(1);
					}
					
					Bundle wpsParams = new Bundle();
					wpsParams.putString("ACTNAME", actName);
					
					boolean ret;
					// Both branches pass !isEdit as the first flag. PROJECT_ZHUH_SAFETYADMIN
					// passes false and true for the next two flags; other projects pass isEdit and
					// false.
					if (Project.PROJECT_ZHUH_SAFETYADMIN) {
						ret = wpsClient.openFile(url2, localFileName, !isEdit, false, true, wpsParams);
					} else {
						ret = wpsClient.openFile(url2, localFileName, !isEdit, isEdit, false, wpsParams);
					}

					if (Feature.DEBUG) {
			            String content = "[EzwebClient.openAttachment()]\n";
			            content += "url:" + url2 + "\n";
			            content += "localFileName:" + localFileName + ", isEdit:" + isEdit + ", actName:" + actName + "\n\n";
			            content += "=result:" + ret;
			            LogUtil.printLog(content);
					}
					
					// Mirrors the message 1 sent before opening, so the BaseActivity receives 2
					// after openFile returns, whatever its result.
					if (context2 instanceof BaseActivity) {
						((BaseActivity) context2).sendInThread(2);
					}
					
					// After a successful open, the attachment id and linked system name are stored
					// in SettingPreference. linkedSystem is saved as "" when extras is null or
					// lacks that key.
					if (ret) {
						String linkedSystem = "";
						if (extras != null && extras.containsKey("linkedSystem")) {
							linkedSystem = extras.getString("linkedSystem");
						}
						SettingPreference settingPrefs = new SettingPreference(context);
						settingPrefs.setSettingParam("attachmentId", id2 + "");
						settingPrefs.setSettingParam("linkedSystem", linkedSystem);
					}
					
					final Looper looper = Looper.myLooper();
					new Handler(looper).postDelayed(new Runnable() {
						@Override
						public void run() {
							looper.quit();
						}
					}, 5000);
					Looper.loop();
				}
			}).start();
		} else {
			Toast.makeText(context, "无效的附件", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * [获取公文意见列表]
	 * 
	 * @param context
	 * @param action 公文info_id
	 * @param pid
	 * @param page
	 * @param pageSize
	 * @param extras 
	 * @return
	 */
	public static JSONArray getFilesComment(Context context, String action, String pid, int page, int pageSize, Bundle extras) {
		JSONArray array = null;
		
		if (Feature.TEST) {
			String fileName = "files_comment.json";
			array = getRowJSONArray(context, fileName, page, pageSize, extras);
		} else {
			// The action parameter is the info id, sent as info_id together with pid and the user
			// id.
			String url = "getInboxComment=1&info_id=" + action + "&pid=" + pid + "&userId=" + LinkedSystemHelper.getUserId(extras);
			array = getRowJSONArray(context, url, page, pageSize, extras);
		}
		
		return array;
	}
	
	
	/**
	 * [获取最新通知公告信息]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getNews(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array = null;
		
		// Test mode parses news.json directly; JSON errors are swallowed and give null.
		if (Feature.TEST) {
			String fileName = "news.json";
			String content = FileHelper.getAssetsFileContext(context, fileName);
			
			try {
				JSONObject object = new JSONObject(content);
				array = object.getJSONArray("rows"); 
			} catch (JSONException e) {
				
			}
		} else {
			// Latest-news query for the default system's user, filtered by key.
			String action = "getNews=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取更多通知公告信息]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getMoreNews(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array = null;
		
		if (Feature.TEST) {
			// Reads a separate asset from getNews so the two screens can show different test data.
			String fileName = "news1.json";
			String content = FileHelper.getAssetsFileContext(context, fileName);
			
			try {
				JSONObject object = new JSONObject(content);
				array = object.getJSONArray("rows"); 
			} catch (JSONException e) {
				
			}
		} else {
			// Same shape as getNews, with the getMoreNews action.
			String action = "getMoreNews=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取用户信息]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getUserData(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array = null;
		
		if (Feature.TEST) {
			String fileName = "user.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// User data query filtered by key.
			String action = "getUserData=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取各状态信息统计数据]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @param extras
	 * @return
	 */
	public static JSONArray getNewStatus(Context context, String key, int pageIndex, int pageSize, Bundle extras) {
		JSONArray array = null;
		
		if (Feature.TEST) {
			String fileName = "newStatus.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Returns null without a request when no user id is known for the selected system.
			if (StringHelper.isNotNullAndEmpty(LinkedSystemHelper.getUserId(extras))) {
				String action = "getNewStatus=1&userId=" + LinkedSystemHelper.getUserId(extras) + "&key=" + key;
				// Adds linkedSystem=true whenever linked systems are enabled, whichever system
				// extras selects.
				if (LinkedSystemHelper.isLinkedSystemEnable()) {
					action += "&linkedSystem=true";
				}
				array = getRowJSONArray(context, action, pageIndex, pageSize, extras);
			}
		}
		
		return array;
	}
	

	/**
	 * [获取子应用列表]
	 * 
	 * @param context
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getModules(Context context, int pageIndex, int pageSize) {
		JSONArray resultArray;
		
		if (Feature.TEST) {
			String fileName = "modules.json";
			resultArray = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Module list for the current user. The demo entry below is added only when the server
			// returned an array.
			String action = "getModule=1&userId=" + LinkedSystemHelper.getUserId(null);
			resultArray = getRowJSONArray(context, action, pageIndex, pageSize, null);
			if (Project.DEMO_APPLICATION_URL && resultArray != null) {  // 演示地址
				// The demo module is read from assets and appended as the last element.
				JSONObject obj = getJSONObject(context, "demo_module.json", 0, 0);  
				resultArray.put(obj); 
			}
		}
		
		return resultArray;
	}
	
	
	/**
	 * [获取待审批公文列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getReview(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Review list filtered by key.
			String action = "getReview=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取审批意见列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getReviewComment(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Review comment query filtered by key.
			String action = "getReviewComment=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取关注公文列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getFocus(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Focus list filtered by key.
			String action = "getFocus=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		return array;
	}
	
	
	/**
	 * [获取相关文件列表]
	 * 
	 * @param context
	 * @param infoId
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @param extras
	 * @return
	 */
	public static JSONArray getRelationFile(Context context, String infoId, String key, int pageIndex, int pageSize, Bundle extras) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, extras);
		} else {
			// Query by info id and key only; no user id is sent. extras selects the system.
			String action = "getRelationFile=1&infoId=" + infoId + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, extras);
		}
		
		return array;
	}
	
	
	/**
	 * [获取办文记录列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getHistory(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// getHistory=1 with no type. getIntegratedQuery and getDraftFile reuse this action
			// with other round values and a type.
			String action = "getHistory=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取通知列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getNotice(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Notice list filtered by key.
			String action = "getNotice=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取会议通知列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getMeetingNotice(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Meeting-notice list filtered by key.
			String action = "getMeetingNotice=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [返回新建note的id]
	 * 
	 * @param context
	 * @return
	 */
	public static JSONArray getNewId(Context context) {
		JSONArray array;
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, 0, 0, null);
		} else {
			// Fixed query for a new note id, with paging at 0 and 0.
			String action = "getNote=1&action=getNewId";
			array = getRowJSONArray(context, action, 0, 0, null);
		}
		return array;
	}
	
	/**
	 * [新建保存note]
	 * 
	 * @param context
	 * @param jsonObject
	 * @return
	 */
	public static Result saveNote(Context context, JSONObject jsonObject) {
		// A null object becomes "{}" so the request always has a JSON body.
		if (jsonObject == null) jsonObject = new JSONObject();
		String action = "getNote=1&action=noteSave";
		return HttpUtilEx.submit2(context, action, jsonObject.toString(), false, null);
	}
	
	
	public static Result replyNote(Context context, String noteId, String replyId, String content) {
		// Reply body: note id, reply id as rid, current user id and text.
		JSONObject jsonObject = new JSONObject();
		JSONHelper.put(jsonObject, "noteId", noteId);
		JSONHelper.put(jsonObject, "rid", replyId);
		JSONHelper.put(jsonObject, "userId", LinkedSystemHelper.getUserId(null));
		JSONHelper.put(jsonObject, "content", content);
		
		String action = "getNote=1&action=replyNote";
		
		return HttpUtilEx.submit2(context, action, jsonObject.toString(), false, null);
	}
	
	
	/**
	 * [上传反馈文档附件]
	 * 
	 * @param context
	 * @param noteId
	 * @param replyId
	 * @param filePath
	 * @return
	 */
	public static Result uploadNoteAttachment(Context context, String noteId, String replyId, String filePath) {
		// Relative action; uploadFile adds the default base URL and sends messages 1 and 2 to a
		// BaseActivity context.
		String url = "getNote=1&action=uploadFile&noteId=" + noteId + "&userId=" + LinkedSystemHelper.getUserId(null) + "&rid=" + replyId;
		return uploadFile(context, url, filePath, null);
	}
	
	/**
	 * [获取Note列表信息]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getNote(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Default note list with no sub-action.
			String action = "getNote=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		return array;
	}
	/**
	 * [获取Note列表信息]
	 * 
	 * @param action
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getNote(String action,Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Same as the other overload, but the caller supplies the sub-action. Note that action
			// comes before context in this signature.
			String url = "getNote=1&action=" + action + "&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, url, pageIndex, pageSize, null);
		}
		return array;
	}
	
	/**
	 * [获取Note内容]
	 * 
	 * @param context
	 * @param noteId
	 * @return
	 */
	public static JSONArray getNoteInfoById(Context context, String noteId) {
		JSONArray array;
		if (Feature.TEST) {
			String fileName = "note_info.json";
			array = getRowJSONArray(context, fileName, 0, 20, null);
		} else {
			// Fixed page 0 with size 20, so at most one page of note detail rows is requested.
			String action = "getNote=1&action=getNoteInfoById&noteId=" + noteId + "&userId=" + LinkedSystemHelper.getUserId(null);
			array = getRowJSONArray(context, action, 0, 20, null);
		}
		return array;
	}
	
	public static JSONArray getNoteReplyInfoById(Context context, String noteId) {
		JSONArray array;
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, 0, 20, null);
		} else {
			// Reply rows for the note, fixed page 0 with size 20, with no user id sent.
			String action = "getNote=1&action=getNoteReplyInfoById&noteId=" + noteId;
			array = getRowJSONArray(context, action, 0, 20, null);
		}
		return array;
	}
	
	public static Result deleteNoteById(Context context, String noteId) {
		Result ret = HttpUtilEx.submit2(context, "deleteUploadFile=1", "", null);
		return ret;
	}
	
	public static Result noteFinishById(Context context, String replyId, String id) {
		// Both ids travel in the query, and the body is null.
		String action = "getNote=1&action=nodeEnd&replyId=" + replyId + "&noteId=" + id;
		Result result = HttpUtilEx.submit2(context, action, null, null);
		return result;
	}
	
	public static Result setNoteRead(Context context, String replyId, String id) {
		// Marks the note reply read using query parameters only.
		String action = "getNote=1&action=noteSetRead&replyId=" + replyId + "&noteId=" + id;
		Result result = HttpUtilEx.submit2(context, action, null, null);
		return result;
	}
	
	public static Result setFileRead(Context context, String id, Bundle extras) {
		// Marks the file read on the system selected by extras.
		String action = "setFileRead=1&id=" + id;
		return HttpUtilEx.submit2(context, action, null, extras);
	}
	/**
	 * [根据id，删除关注信息]
	 * 
	 * @param context
	 * @param key 关注信息的id
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static Result getDeleteFocus(Context context, String key, int pageIndex, int pageSize) {
		// key is sent as ids; the paging arguments are not part of the request.
		String action = "deleteFocus=1&userId=" + LinkedSystemHelper.getUserId(null) + "&ids=" + key;
		return HttpUtilEx.submit2(context, action, null, null);
	}
	
	
	/**
	 * [根据id，提交已阅文件]
	 * 
	 * @param context
	 * @param key 文件的id
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static Result getReviewedFiles(Context context, String key, int pageIndex, int pageSize) {
		// Same pattern as getDeleteFocus, with the reviewedFiles action.
		String action = "reviewedFiles=1&userId=" + LinkedSystemHelper.getUserId(null) + "&ids=" + key;
		return HttpUtilEx.submit2(context, action, null, null);
	}
	
	
	/**
	 * [获取移动阅批意见附件文件列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @param pid
	 * @param infoId
	 * @param extras
	 * @return
	 */
	public static JSONArray getXFormOpinionFiles(Context context, String key, int pageIndex, int pageSize, String pid, String infoId, Bundle extras) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, extras);
		} else {
			// Uses the getInboxComment action with ids, pid and info_id; extras selects both the
			// user and the system.
			String action = "getInboxComment=1&userId=" + LinkedSystemHelper.getUserId(extras) + "&ids=" + key + "&pid=" + pid + "&info_id=" + infoId;
			array = getRowJSONArray(context, action, pageIndex, pageSize, extras);
		}
		
		return array;
	}
	
	
	/**
	 * [获取移动阅批意见列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @param infoId
	 * @param pid
	 * @param type
	 * @param extras
	 * @return
	 */
	public static JSONArray getXFormOpinionList(Context context, String key, int pageIndex, int pageSize, String infoId, String pid, String type, Bundle extras) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, extras);
		} else {
			// Opinion comments for the form, filtered by type; extras selects the system.
			String action = "getXFormComments=1&infoId=" + infoId + "&pid=" + pid + "&type=" + type;
			array = getRowJSONArray(context, action, pageIndex, pageSize, extras);
		}
		
		return array;
	}
	
	
	/**
	 * [获取已建文单列表]
	 * 
	 * @param context
	 * @param key
	 * @param type
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getCreatedFiles(Context context, String key, String type, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Created-file list filtered by key and type.
			String action = "getExsitFile=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key + "&type=" + type;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取综合查询列表]
	 * 
	 * @param context
	 * @param key
	 * @param type
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getIntegratedQuery(Context context, String key, String type, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Round value 1 normally and 2 for PROJECT_NMG_BGT_ZWJST. The request goes to the same
			// getHistory action as the history and draft lists.
			String roundtype = "1";
			if (Project.PROJECT_NMG_BGT_ZWJST) {
				roundtype = "2";
			}
			String action = "getHistory=" + roundtype + "&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key + "&type=" + type;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	/**
	 * [获取草稿箱列表]
	 * 
	 * @param context
	 * @param key
	 * @param type
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getDraftFile(Context context, String key, String type, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Drafts are round 3 of the getHistory action.
			String roundtype = "3";
			String action = "getHistory=" + roundtype + "&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key + "&type=" + type;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取筛选后的已建文单列表]
	 * 
	 * @param context
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getCreatedFilterFiles(Context context, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// The new-file action with filter=1.
			String action = "getNewFile=1&filter=1";
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取移动阅批上传附件列表]
	 * 
	 * @param context
	 * @param url_params
	 * @param extras
	 * @return
	 */
	public static JSONArray getXFormUploadFiles(Context context, String url_params, Bundle extras) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, 0, 20, extras);
		} else {
			// url_params is appended as given, so it must already be a "name=value&…" string.
			// Fixed page 0 with size 20.
			String action = "getAttachType=1&" + url_params;
			array = getRowJSONArray(context, action, 0, 20, extras);
		}
		
		return array;
	}
	
	/**
	 * [获取朋友圈列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getMoments(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "moments.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// isMine=0 is sent; key is not part of the query.
			String action = "communityAction=1&action=getCommunityList&isMine=0&userId=" + LinkedSystemHelper.getUserId(null);
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	/**
	 * [从服务器上获取提醒事项的数据]
	 * 
	 * @param context
	 * @param userId
	 * @param extras
	 * @return
	 */
	public static String getServerMessage(Context context, String userId, Bundle extras) {
		String ret = null;
		
		if (Feature.TEST) {
			// Fixed sample with two rows of num and type, used in place of a server call.
			ret = "{\"rows\": [{\"num\":1,\"type\":10000},{\"num\":1,\"type\":10002}]}";
		} else {
			try {
				// No request is made for an empty user id, and any exception is printed; both
				// cases return null.
				if (StringHelper.isNotNullAndEmpty(userId)) {
					String action = "getNewAlertRemind=1&userId=" + userId;
					if (LinkedSystemHelper.isLinkedSystemEnable()) {
						action += "&linkedSystem=true";
					}
					// Adds linkedSystem=true as getNewStatus does, then returns the raw response
					// text.
					ret = HttpUtilEx.getContent(context, action, false, extras);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	
	/**
	 * [从服务器端注销]
	 * 
	 * @param context
	 * @return
	 */
	public static boolean logout(Context context) {
		// Sends the current user id to the logout action and returns the submit result.
		JSONObject object = new JSONObject();
		JSONHelper.put(object, "userId", LinkedSystemHelper.getUserId(null));
		boolean ret = HttpUtilEx.submit(context, "userLogout=1", object.toString(), null);
		Log.e("logout", "退出状态" + ret);
		return ret;
	}
	
	
	/**
	 * [获取短信列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getMessage(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "message.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Message list, with the linked-system flag added as in getNewStatus.
			String action = "getMessage=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			if (LinkedSystemHelper.isLinkedSystemEnable()) {
				action += "&linkedSystem=true";
			}
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	public static JSONArray getChatListMessage(Context context, String key, int pageIndex, int pageSize) {
		String fileName = "chat_list_message.json";
        // Both modes read chat_list_message.json: test mode through the row reader, live mode
        // through DataUtils with paging 0 and 0.
        return Feature.TEST ? getRowJSONArray(context, fileName, pageIndex, pageSize, null) : DataUtils.getRowJSONArray(context, fileName, 0, 0);
	}
	
	
	/**
	 * [常用阅批审批意见列表]
	 * 
	 * @param context
	 * @param key
	 * @param moduleId
	 * @param pageIndex
	 * @param pageSize
	 * @param extras
	 * @return 
	 */
	public static JSONArray getUsedOpinion(Context context, String key, String moduleId, int pageIndex, int pageSize, Bundle extras) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, extras);
		} else {
			// Common opinions for a module; the caller supplies moduleId.
			String action = "getUsedOpinion=1&userId=" + LinkedSystemHelper.getUserId(extras) + "&key=" + key + "&moduleId=" + moduleId;
			array = getRowJSONArray(context, action, pageIndex, pageSize, extras);
		}
		
		return array;
	}
	
	
	/**
	 * [获取短信列表]
	 * 
	 * @param context
	 * @param phone
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getSMS(Context context, String phone, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Only the phone number and paging are sent.
			String action = "getSMS=1&phone=" + phone;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取密码获取方式列表]
	 * 
	 * @param context
	 * @param loginName
	 * @return
	 */
	public static JSONArray getLoginSMS(Context context, String loginName) {
		JSONArray array;
		// Used before login, so only the login name is sent.
		String action = "getSMS=SMSPwd&logname=" + loginName;
		array = Feature.TEST ? getRowJSONArray(context, "", 0, 0, null) : getRowJSONArray(context, action, 0, 0, null);	
		
		return array;
	}
	
	
	/**
	 * [根据定制项获取日程有关的数据]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getRemind(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "remind.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Reminders filtered by key.
			String action = "getRemind=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取应用提醒列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getApplicationRemind(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		if (Feature.TEST) {
			String fileName = "";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Application reminders filtered by key.
			String action = "getApplicationRemind=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key;
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		return array;
	}
	
	
	/**
	 * [获取委托列表]
	 * 
	 * @param context
	 * @param key
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getDelegate(Context context, String key, int pageIndex, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "delegate.json";
			array = getRowJSONArray(context, fileName, pageIndex, pageSize, null);
		} else {
			// Delegate list; no key is sent.
			String action = "getDelegate=1&userId=" + LinkedSystemHelper.getUserId(null);
			array = getRowJSONArray(context, action, pageIndex, pageSize, null);
		}
		
		return array;
	}
	
	public static JSONArray getXFormAttachment(Context context, String param, int page, int pageSize, Bundle extras) {
		JSONArray array = null;
		
		if (Feature.TEST) {
			// Test mode reuses new_file.json; JSON errors give null.
			String fileName = "new_file.json";
			String content = FileHelper.getAssetsFileContext(context, fileName);
			
			try {
				JSONObject object = new JSONObject(content);
				array = object.getJSONArray("rows"); 
			} catch (JSONException e) {
				
			}
			
		} else {
			// param is appended after "&", so it must be a ready query fragment.
			String action = "getXFormAttachment=1&" + param;
			array = getRowJSONArray(context, action, page, pageSize, extras);
		}
		
		return array;
	}
	
	/**
	 * [获取通讯录]
	 * @param context
	 * @param pageIndex
	 * @param pageSize
	 * @param timeStatus
	 * @param callback
	 */
	public static void getUsedContact(Context context, int pageIndex, int pageSize, long timeStatus, HttpGetCallback callback) {
		// Passes the caller's timestamp as syncTimeStamp and the root department id. The result
		// reaches the callback on the worker thread.
		String action = "getUsedContact=1&userId=" + LinkedSystemHelper.getUserId(null) + "&syncTimeStamp=" + timeStatus + "&rootDeptId=" + OAApplication.ROOT_DEPT_ID;
		EzwebClient.getInThread(context, action, pageIndex, pageSize, callback);
	}
	
	/**
	 * [获取设备状态]
	 * 
	 * @param context
	 * @return
	 */
	public static JSONObject getDeviceState(Context context) {
		JSONObject json;
		
		String action = "deviceAction=queryDevice";
		// Device id from the asf Device helper, sent as DEVICE_ID.
		action += "&DEVICE_ID=" + Device.getDeviceId(context);
		
		// Blocking GET with paging 0 and 0; the parsed object, or null, is returned unchanged.
		json = HttpUtilEx.get(context, action, 0, 0, false, null);
		
		return json;
	}
		
	
	/**
	 * [上传设备信息]
	 * 
	 * @param context
	 */
	public static void sendDeviceInfo(Context context) {
		// Skipped entirely for PROJECT_JIANGSU_TOBACCO. Otherwise the device info text is posted
		// as the body, while the user id and location go in the query.
		if (!Project.PROJECT_JIANGSU_TOBACCO) {
			LocationUtil locationUtil = new LocationUtil(context);
			
			String content = DeviceUtils.getDeviceInfo(context);
			
			String action = "deviceAction=updateDeviceInfo";
			action += "&USER_ID=" + LinkedSystemHelper.getUserId(null);
			action += "&COORD=" + locationUtil.getLocation();
			
			HttpUtilEx.submit(context, action, content, null);
		}
	}
	
	public static String getWeatherContent(Context context) {
		// Lookup table from city names to the ids the weather page expects.
		Map<String, String> city = new HashMap<String, String>();
		city.put("太原", "01012408");
		city.put("长沙", "01011502");
		city.put("上海", "01012601");
		city.put("珠海", "01010721");
		city.put("北京", "01010101");
		city.put("广州", "01010704");
		city.put("南京", "01011704");
		city.put("包头", "01012001");
		city.put("乌鲁木齐", "01013213");
		city.put("宁波", "01013406");
		city.put("呼和浩特", "101080101");
		city.put("重庆", "01010401");
		city.put("武汉", "01011410");
		
		// A direct match on Feature.WEATHER_CITY wins. Otherwise each key's PinyinUtil spelling is
		// compared with the setting ignoring case, and the first match is used. If nothing
		// matches, the 上海 entry is used.
		String cityId = city.get(Feature.WEATHER_CITY);
		if (StringHelper.isNullOrEmpty(cityId)) {
			Set<String> cityNames = city.keySet();
			Iterator<String> it = cityNames.iterator();
			while(it.hasNext()){
				String cityName = it.next();
				String cityNamePinyin = PinyinUtil.getInstance().getSpelling(cityName);
				if (cityNamePinyin != null && cityNamePinyin.equalsIgnoreCase(Feature.WEATHER_CITY)) {
					cityId = city.get(cityName);
					break;
				}
			}
			if (StringHelper.isNullOrEmpty(cityId)) {
				cityId = city.get("上海");
			}
		}
		// WEATHER_URL must not already contain a query, because "?id=" is appended directly.
		String url = WEATHER_URL + "?" + "id" + "=" + cityId;
		// Returns the page content as raw text.
		return HttpUtilEx.getContent(context, url, false, null);
	}
	
	/**
	 * [打开回复附件文件]
	 * 
	 * @param filename
	 * @param item
	 * @param activity
	 * @param extras
	 */
	public static void openReviewAttachmentFile(String filename, JSONObject item, Activity activity, Bundle extras) {
		// Review attachments always open read-only, with no extra parameters.
		openAttachmentFileInternal(filename, item, activity, false, null, extras);
	}
	
	
	/**
	 * [打开任务单附件]
	 * 
	 * @param filename
	 * @param item
	 * @param activity
	 * @param params
	 * @param extras
	 */
	public static void openAttachmentFile(String filename, JSONObject item, Activity activity, String params, Bundle extras) {
		// Editing is enabled only when the item's canEdit value is 1.
		openAttachmentFileInternal(filename, item, activity, JSONHelper.getInt(item, "canEdit") == 1, params, extras);
	}
	
	
	/**
	 * [打开附件功能的内部实现]
	 * 
	 * @param filename
	 * @param item
	 * @param activity
	 * @param isEdit
	 * @param params
	 * @param extras
	 */
	private static void openAttachmentFileInternal(String filename, JSONObject item, Activity activity, boolean isEdit, String params, Bundle extras) {
		// params is appended right after the file id, so a non-null value must begin with "&".
		String action = params == null ? "" : params;
		String id = JSONHelper.getString(item, "id");
		
		// Example: id 42 and params "&type=x" give
		// "downloadFile=0&userId=<user>&fileId=42&type=x".
		action = "downloadFile=0&userId=" + LinkedSystemHelper.getUserId(extras) + "&fileId=" + id + action;
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			action += "&domain=" + Uri.encode(Feature.JIANGSU_TOBACCO_DOMAIN);
		}
		openFile(filename, item, activity, action, isEdit, extras);
	}
	
	
	/**
	 * [打开意见附件文件]
	 * 
	 * @param filename
	 * @param item
	 * @param activity
	 * @param extras
	 */
	public static void openOpinionFile(String filename, JSONObject item, Activity activity, Bundle extras) {
		String id = JSONHelper.getString(item, "id");
		// The opinion file id is sent as optionId; opinion files always open read-only.
		String action = "opintionDownloadFile=1&optionId=" + id;
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			action += "&domain=" + Uri.encode(Feature.JIANGSU_TOBACCO_DOMAIN);
		}
		
		boolean isEdit = false;
		
		openFile(filename, item, activity, action, isEdit, extras);
	}
	
	/**
	 * [打开Note附件文件]
	 * 
	 * @param filename
	 * @param item
	 * @param activity
	 */
	public static void openNoteFile(String filename, JSONObject item, Activity activity) {
		String id = JSONHelper.getString(item, "id");
		// Fixed type oa_note marks the download as a note attachment; always read-only with
		// default extras.
		String action = "downloadFile=0&userId=" + LinkedSystemHelper.getUserId(null) + "&fileId=" + id + "&type=oa_note";
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			action += "&domain=" + Uri.encode(Feature.JIANGSU_TOBACCO_DOMAIN);
		}
		
		boolean isEdit = false;
		
		openFile(filename, item, activity, action, isEdit, null);
	}

	
	/**
	 * [打开文件]
	 * 
	 * @param filename
	 * @param item
	 * @param activity
	 * @param action
	 * @param isEdit
	 * @param extras
	 */
	private static void openFile(String filename, JSONObject item, Activity activity, String action, boolean isEdit, Bundle extras) {
		// Without a network only a toast is shown. A null filename does nothing.
		if (!NetworkUtils.checkNetwork(activity)) {
			SystemUtils.showToastOnUIThread(activity, ResourceUtils.getInstance().getStringId(R.string.network_unavailable));
		} else if (filename != null) {
			// Document extensions open through openAttachment's background viewer thread, passing
			// the item's id and actName.
			if (AttachmentHelper.isHaveEnds(filename, ".doc,.docx,.xls,.ppt,.txt,.wps,.pdf,.pptx,.xlsx,.wpt,.et,.dpt,.tif")) { // WPS打开
				String id = JSONHelper.getString(item, "id");
				// A tif or tiff name, in either letter case, is renamed before opening: "scan.tif"
				// becomes "scan.pdf" and "scan.TIFF" becomes "scan.pdf".
				String actName = JSONHelper.getString(item, "actName");
				//服务器对tif格式文件转成pdf格式进行传送，因此设置了filename.tif为filename.pdf
				EzwebClient.openAttachment(activity, id, filename.endsWith(".tif")||filename.endsWith(".TIF")|| filename.endsWith(".tiff")||filename.endsWith(".TIFF") ? filename.substring(0, filename.lastIndexOf('.') + 1) + "pdf" : filename, action, isEdit, actName, extras);
			} else if (FileUtils.isContatins(filename)) { // 下载指定目录
				// Names accepted by FileUtils.isContatins are downloaded through AttachmentHelper.
				// An item without an id gets a failure toast instead.
				if (StringHelper.isNotNullAndEmpty(JSONHelper.getString(item, "id"))) {
					// Fallback download query when action is null. The callers in this class
					// always pass a built action.
					if (action == null) {
						action = "downloadFile=0&userId="+ LinkedSystemHelper.getUserId(extras) + "&fileId=" + JSONHelper.getString(item, "id");
					}
					String baseUrl = LinkedSystemHelper.getBaseUrl(extras);
					String url = baseUrl + "action?" + action;

					AttachmentHelper.download(filename, url, null, true, activity, extras);
				} else {
					Toast.makeText(activity, "文件打开失败。", Toast.LENGTH_SHORT).show();
				}
			} else { // 弹出选择目录
				// Any other file type opens a directory picker. The URL and file name travel in a
				// bundle under "result", and the result comes back to the activity with request
				// code 93.
				String baseUrl = LinkedSystemHelper.getBaseUrl(extras);
				
				Intent intent = new Intent("com.ue.asf.filebrowser.SELECT_DIRECTORY_ACTION", null, activity, FileBrowserActivity.class);
				
				String url = baseUrl + "action?" + action;
				
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("fileName", filename);
				
				intent.putExtra("result", bundle);
				
				activity.startActivityForResult(intent, 93);
			}
		}
	}
	
	
	/**
	 * [删除附件]
	 * 
	 * @param context
	 * @param attachmentId
	 * @param type
	 * @param extras
	 * @return
	 */
	public static Result deleteAttachment(Context context, long attachmentId, int type, Bundle extras) {
		JSONObject object = new JSONObject();
		// The attachment id and type are the only body fields. The request goes to the default
		// linked system.
		JSONHelper.put(object, "attachFileId", attachmentId);
		JSONHelper.put(object, "type", type);
		
		Result result = HttpUtilEx.submit2(context, "deleteUploadFile=1", object.toString(), null);
		
		return result;
	}
	
	
	/**
	 * [获取手写签批状态]
	 * 
	 * @param context
	 * @param pid
	 * @param pnid
	 * @param extras
	 * @return
	 */
	public static Result getHandStatus(Context context, String pid, String pnid, Bundle extras) {
		// Query-only status request for a handwritten signature; the body is null.
		String action = "handWriteOpinionAction=status&pid=" + pid + "&pnid=" + pnid;
		Result ret = HttpUtilEx.submit2(context, action, null, extras);
		
		return ret;
	}
	
	
	/**
	 * [保持常用意见]
	 * 
	 * @param context
	 * @param opinion
	 * @param moduleId	模块类型（1 移动办文， 2 移动阅批）
	 * @param extras
	 * @return
	 */
	public static boolean saveUsedOpinion(Context context, String opinion, String moduleId, Bundle extras) {
		// Sends the user id of the system chosen by extras with the opinion and module id. Returns
		// the submit's boolean result.
		JSONObject opinionJson = new JSONObject();
		
		String userId = LinkedSystemHelper.getUserId(extras);
		JSONHelper.put(opinionJson, "userId", userId);
		JSONHelper.put(opinionJson, "opinion", opinion);
		JSONHelper.put(opinionJson, "moduleId", moduleId);
		
		return HttpUtilEx.submit(context, "saveUsedOpinion=1", opinionJson.toString(), false, extras);
	}
	
	
	/**
	 * [新建送阅、关注并返回id，如果已经存在，返回送阅的id]
	 * 
	 * @param context
	 * @param infoId
	 * @param id
	 * @param isAttention
	 * @param type      1送阅， 2关注
	 * @param extras
	 * @return
	 */
	public static Result setFocus(Context context, String infoId, String id, String isAttention, String type, Bundle extras) {
		// Body carries the user id, info_id, id, the attention flag and the type; extras selects
		// the system.
		JSONObject focusJson = new JSONObject();
		
		String userId = LinkedSystemHelper.getUserId(extras);
		JSONHelper.put(focusJson, "userId", userId);
		JSONHelper.put(focusJson, "info_id", infoId);
		JSONHelper.put(focusJson, "id", id);
		JSONHelper.put(focusJson, "isAttention", isAttention);
		JSONHelper.put(focusJson, "type", type);
		
		return HttpUtilEx.submit2(context, "setFocus=1", focusJson.toString(), false, extras);
	}
	
	
	public static Result setLike(Context context, String id) {
		JSONObject likeJson = new JSONObject();
		
		// Toggles the like on a community post for the default system's user.
		String userId = LinkedSystemHelper.getUserId(null);
		JSONHelper.put(likeJson, "userId", userId);
		JSONHelper.put(likeJson, "communityId", id);
		
		String action = "communityAction=1&action=changeCommunityParise";
		
		return HttpUtilEx.submit2(context, action, likeJson.toString(), false, null);
	}
	
	
	/**
	 * [保存审批意见]
	 * 
	 * @param context
	 * @param infoId
	 * @param pid
	 * @param pnid
	 * @param opinion
	 * @param extras
	 * @return
	 */
	public static Result saveOpinion(Context context, String infoId, String pid, String pnid, String opinion, Bundle extras) {
		JSONObject jsonObject = new JSONObject();
		
		// Body with user, info_id, pid, pnid and opinion text, sent to the system chosen by
		// extras.
		JSONHelper.put(jsonObject, "userId", LinkedSystemHelper.getUserId(extras));
		JSONHelper.put(jsonObject, "info_id", infoId);
		JSONHelper.put(jsonObject, "pid", pid);
		JSONHelper.put(jsonObject, "pnid", pnid);
		JSONHelper.put(jsonObject, "opinion", opinion);
		
		String action = "saveOpinion=1";
		
		return HttpUtilEx.submit2(context, action, jsonObject.toString(), false, extras);
	}
	
	
	/**
	 * [保存语音意见]
	 * 
	 * @param context
	 * @param infoId
	 * @param pid
	 * @param pnid
	 * @param length
	 * @param filePath
	 * @param extras
	 * @return
	 */
	public static Result saveVoiceOpinion(Context context, String infoId, String pid, String pnid, String length, String[] filePath, Bundle extras) {
		// length is sent as time alongside the flow ids. The files are uploaded through
		// uploadFile, which adds the base URL.
		String url = "voiceOpinionAction=save&pid=" + pid + "&pnid=" + pnid + "&info_id=" + infoId + "&userId=" + LinkedSystemHelper.getUserId(extras) + "&time=" + length;
		
		return uploadFile(context, url, filePath, extras);
	}
	
	public static void downloadVoiceData(Context context, String id, String pid, String pind, Bundle extras) {
		String action = "voiceOpinionAction=download&pid=" + pid + "&pnid=" + pind + "&voice_id=" + id;
		
		String baseUrl = LinkedSystemHelper.getBaseUrl(extras);
		String url = baseUrl + "action?" + action;
		// The voice file is saved under the name "<id>.amr", for example id 15 gives "15.amr".
		AttachmentHelper.download(id + ".amr", url, null, true, context, extras);
	}
	
	
	/**
	 * [删除语音数据]
	 * 
	 * @param context
	 * @param id
	 * @param extras
	 * @return
	 */
	public static Result deleteVoiceData(Context context, String id, Bundle extras) {
		// Deletes by voice id only.
		String action = "voiceOpinionAction=delete&voice_id=" + id;
		Result ret = HttpUtilEx.submit2(context, action, null, extras);
		
		return ret;
	}
	
	
	/**
	 * [保存朋友圈意见]
	 * 
	 * @param context
	 * @param id
	 * @param parentCommentId
	 * @param opinion
	 * @return
	 */
	public static Result saveMomentsOpinion(Context context, String id, String parentCommentId, String opinion) {
		
		JSONObject jsonObject = new JSONObject();
		
		// Comment body: user, post id, parent comment id and text.
		JSONHelper.put(jsonObject, "userId", LinkedSystemHelper.getUserId(null));
		JSONHelper.put(jsonObject, "communityId", id);
		JSONHelper.put(jsonObject, "parentCommentId", parentCommentId);
		JSONHelper.put(jsonObject, "content", opinion);
		
		String action = "communityAction=1&action=saveCommuntiyComment";
		
		return HttpUtilEx.submit2(context, action, jsonObject.toString(), null);
	}
	
	/**
	 * [标为已阅]
	 * 
	 * @param context
	 * @param infoId
	 * @return
	 */
	@Deprecated 
	public static Result setReviewed(Context context, String infoId) {
		JSONObject reviewedJson = new JSONObject();
		
		String userId = LinkedSystemHelper.getUserId(null);
		// This action uses the key "id"; setReviewedNew uses "infoId" with a different action.
		JSONHelper.put(reviewedJson, "userId", userId);
		JSONHelper.put(reviewedJson, "id", infoId);
		
		return HttpUtilEx.submit2(context, "setReviewed=1", reviewedJson.toString(), false, null);
	}
	
	/**
	 * [标为已阅]
	 * 
	 * @param context
	 * @param infoId
	 * @return
	 */
	public static Result setReviewedNew(Context context, String infoId) {
		JSONObject reviewedJson = new JSONObject();
		
		String userId = LinkedSystemHelper.getUserId(null);
		JSONHelper.put(reviewedJson, "userId", userId);
		JSONHelper.put(reviewedJson, "infoId", infoId);
		
		return HttpUtilEx.submit2(context, "setReviewedNew=1", reviewedJson.toString(), false, null);
	}
	
	
	/**
	 * [标记指定人为已阅]
	 * 
	 * @param context
	 * @param infoId
	 * @param userIds
	 * @param operationType
	 * @param extras
	 * @return
	 */
	public static Result setPartReviewed(Context context, String infoId, String userIds, String operationType, Bundle extras) {
		JSONObject reviewedJson = new JSONObject();
		
		JSONHelper.put(reviewedJson, "infoId", infoId);
		JSONHelper.put(reviewedJson, "userIds", userIds);
		if (OperationType.ToDo.toString().equals(operationType) || "南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)) { // 如果是待办 或者 Feature.JIANGSU_TOBACCO_DOMAIN 是南京，则需要传入当前操作的人员的id
			JSONHelper.put(reviewedJson, "userId", LinkedSystemHelper.getUserId(extras));
		}
		
		return HttpUtilEx.submit2(context, "dividedReview=1", reviewedJson.toString(), false, extras);
	}
	
	
	/**
	 * [修改密码]
	 * 
	 * @param context
	 * @param oldPassword   旧密码
	 * @param newPassword   新密码
	 * @return Result{success(boolean), msg(int)}
	 */
	public static Result changePassword(Context context, String oldPassword, String newPassword) {
		JSONObject object = new JSONObject();
		
		// Both passwords are sent in the JSON body with the current user id.
		JSONHelper.put(object, "oldPassword", oldPassword);
		JSONHelper.put(object, "newPassword", newPassword);
		JSONHelper.put(object, "userId", LinkedSystemHelper.getUserId(null));
		
		return HttpUtilEx.submit2(context, "changePassword=1", object.toString(), false, null);
	}
	
	/**
	 * [修改手机号]
	 * 
	 * @param context
	 * @param password      登陆密码
	 * @param phone         手机号
	 * @return Result{success(boolean), msg(int)}
	 */
	public static Result changePhone(Context context, String password, String phone) {
		JSONObject object = new JSONObject();
		
		// The login password is sent with the new phone number for verification.
		JSONHelper.put(object, "password", password);
		JSONHelper.put(object, "phone", phone);
		JSONHelper.put(object, "userId", LinkedSystemHelper.getUserId(null));
		
		return HttpUtilEx.submit2(context, "changePhone=1", object.toString(), false, null);
	}
	
	
	/**
	 * [设置委托]
	 * 
	 * @param context
	 * @param status
	 * @param muserId 被委托人id
	 * @param mdeptId 被委托人部门id
	 * @param start 开始时间
	 * @param end 结束时间
	 * @param ischeckStatus 是否需要审核
	 * @return Result
	 */
	public static Result setDelegate(Context context, String status, String muserId, String mdeptId, String start, String end, String ischeckStatus) {
		JSONObject object = new JSONObject();
		
		JSONHelper.put(object, "status", status);
		JSONHelper.put(object, "muserId", muserId);
		JSONHelper.put(object, "mdeptId", mdeptId);
		JSONHelper.put(object, "start", start);
		JSONHelper.put(object, "end", end);
		// ischeckStatus is sent under the key "isreview".
		JSONHelper.put(object, "isreview", ischeckStatus);
		JSONHelper.put(object, "userId", LinkedSystemHelper.getUserId(null));
		
		return HttpUtilEx.submit2(context, "setDelegate=1", object.toString(), false, null);
	}
	
	
	/**
	 * [验证用户]
	 * 
	 * @param context
	 * @param logName
	 * @param phone
	 * @param pageIndex
	 * @param pageSize
	 * @return Result
	 */
	public static Result authenticateUser(Context context, String logName, String phone, int pageIndex, int pageSize) {
		JSONObject object = new JSONObject();
		
		// Only the login name and phone are sent; the paging arguments are not used in the
		// request.
		JSONHelper.put(object, "logName", logName);
		JSONHelper.put(object, "phone", phone);
		
		return HttpUtilEx.submit2(context, "authenticateUser=1", object.toString(), false, null);
	}
	
	
	/**
	 * [重设密码]
	 * 
	 * @param context
	 * @param newPassword 新密码
	 * @param userId 用户ID
	 * @return
	 */
	public static Result resetPassword(Context context, String newPassword, String userId) {
		JSONObject object = new JSONObject();
		
		// Sends the caller's user id, not the logged-in one, so this works in a reset flow before
		// login.
		JSONHelper.put(object, "newPassword", newPassword);
		JSONHelper.put(object, "userId", userId);
		
		return HttpUtilEx.submit2(context, "resetPassword=1", object.toString(), false, null);
	}

	
	/**
	 * [设置提醒项]
	 * 
	 * @param context
	 * @param param 值
	 * @param infoId 键
	 * @return Result
	 */
	public static Result setRemind (Context context, String param, String infoId) {
		JSONObject object = new JSONObject();
		
		// The infoId argument is sent as "key" and param as "value".
		JSONHelper.put(object, "value", param);
		JSONHelper.put(object, "key", infoId);
		JSONHelper.put(object, "userId", LinkedSystemHelper.getUserId(null));
		
		return HttpUtilEx.submit2(context, "setRemind=1", object.toString(), false, null);
	}
	
	
	/**
	 * [将代办的流程退回到待办列表中]
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static Result setInbox(Context context, String id) {
		JSONObject backJson = new JSONObject();
		
		String userId = LinkedSystemHelper.getUserId(null);
		// Returns the item to the inbox for the default system's user.
		JSONHelper.put(backJson, "userId", userId);
		JSONHelper.put(backJson, "id", id);
		
		return HttpUtilEx.submit2(context, "setInbox=1", backJson.toString(), false, null);
	}
	
	
	/**
	 * [更新指定应用的提醒信息]
	 * 
	 * @param context
	 * @param appId
	 * @param isChecked
	 * @return
	 */
	public static Result setApplicationRemind(Context context, int appId, String isChecked) {
		JSONObject object = new JSONObject();
		
		JSONHelper.put(object, "userId", LinkedSystemHelper.getUserId(null));
		// appId is converted to a string before sending.
		JSONHelper.put(object, "appId", appId + "");
		JSONHelper.put(object, "status", isChecked);
		
		return HttpUtilEx.submit2(context, "setApplicationRemind=1", object.toString(), false, null);
	}
	
	
	/**
	 * [更新指定模块的信息]
	 * 
	 * @param context
	 * @param modules
	 * @return
	 */
	public static Result setModule(Context context, List<Map<String, Object>> modules) {
		JSONObject object = new JSONObject();
		
		JSONHelper.put(object, "userId", LinkedSystemHelper.getUserId(null));
		// Tags the module list with the current application id. The list of maps is converted to a
		// JSON array under "data".
		JSONHelper.put(object, "appId", OAApplication.currentApplicationId);
		try {
			object.put("data", new JSONArray(modules));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return HttpUtilEx.submit2(context, "setModule=1", object.toString(), false, null);
	}
	
	
	/**
	 * [更新用户信息]
	 * 
	 * @param context
	 * @param param
	 * @param type
	 * @return
	 */
	public static Result setUserData(Context context, String param, String type) {
		JSONObject object = new JSONObject();
		
		// type is sent as "key" and param as "value".
		JSONHelper.put(object, "userId", LinkedSystemHelper.getUserId(null));
		JSONHelper.put(object, "key", type);
		JSONHelper.put(object, "value", param);
		
		return HttpUtilEx.submit2(context, "setUserData=1", object.toString(), false, null);
	}
	
	
	/**
	 * [打开历史文件]
	 * 
	 * @param context
	 * @param id
	 * @param infoId 
	 * @param type
	 * @param pid
	 * @param pnid
	 * @param extras 
	 * @return
	 */
	public static Result setHistory(Context context, String id, String infoId, String type, String pid, String pnid, Bundle extras) {
		JSONObject object = new JSONObject();
		
		// Body fields for the history record, with the user from the system chosen by extras.
		JSONHelper.put(object, "userId", LinkedSystemHelper.getUserId(extras));
		JSONHelper.put(object, "id", id);
		JSONHelper.put(object, "infoId", infoId);
		JSONHelper.put(object, "type", type);
		JSONHelper.put(object, "pid", pid);
		JSONHelper.put(object, "pnid", pnid);
		
		return HttpUtilEx.submit2(context, "openSaveGufiles=1", object.toString(), false, extras);
	}
	
	
	/**
	 * [设置日程]
	 * 
	 * @param context
	 * @param c      Remind模型
	 * @param type   add, update, delete
	 * @return
	 */
	public static Result setCalendar(Context context, Remind c, String type) {
		JSONObject object = new JSONObject();
		
		// type must not be null. A delete, or any type other than add or update, sends only the
		// ID.
		if (!type.equals("add") && !type.equals("update")) {
			JSONHelper.put(object, "ID", c.getId());
		} else {
			// With FEATURE_CALENDAR_USE_SERVER_ID, an add sends an empty ID; an update always
			// sends the local id.
			if (Feature.FEATURE_CALENDAR_USE_SERVER_ID && type.equals("add") ) {
				JSONHelper.put(object, "ID", "");
			} else {
				JSONHelper.put(object, "ID", c.getId());
			}
			JSONHelper.put(object, "CONTENT", c.getContent());
			JSONHelper.put(object, "BEGIN_TIME", c.getBeginTime());
			JSONHelper.put(object, "END_TIME", c.getEndTime());
			JSONHelper.put(object, "REPEAT_TYPE", c.getRepeatType());
			// Repeat count and priority come from Configuration defaults as strings, not from the
			// Remind.
			JSONHelper.put(object, "REPEAT_TIMES", Configuration.CALENDAR_DEFAULT_REPEAT_TIMES + "");
			JSONHelper.put(object, "PRIORITY", Configuration.CALENDAR_DEFAULT_PRIORITY + "");
			JSONHelper.put(object, "IS_REMIND", c.getIsRemind());
			JSONHelper.put(object, "JOINUSERS", "");
			JSONHelper.put(object, "CREATEUSER", LinkedSystemHelper.getUserId(null));
		}
		// type is also placed in the query, for example "calendarDuty=0&type=update".
		return HttpUtilEx.submit2(context, "calendarDuty=0&type=" + type, object.toString(), false, null);
	}
	
	/**
	 * [查询日程]
	 * 
	 * @param context
	 * @param c      Remind模型
	 * @return
	 */
	public static JSONArray selectCalendar(Context context, Remind c) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "files.json";
			array = getRowJSONArray(context, fileName, 0, 0, null);
		} else {
			// Selects the current user's calendar entries, with paging 0 and 0.
			String action = "calendarDuty=0&type=select&CREATEUSER=" + LinkedSystemHelper.getUserId(null);
			array = getRowJSONArray(context, action, 0, 0, null);
		}
		
		return array;
	}
	
	public static JSONArray getApplication(Context context) {
		JSONArray resultArray;
		
		if (Feature.TEST) {
			String fileName = "application.json";
			resultArray = getRowJSONArray(context, fileName, 0, 0, null);
		} else {
			String action = "getApplication=1";
			// Same demo-entry handling as getModules, using a separate asset.
			resultArray = getRowJSONArray(context, action, 0, 0, null);
			
			if (Project.DEMO_APPLICATION_URL && resultArray != null) {  // 演示地址
				JSONObject obj = getJSONObject(context, "demo_application.json", 0, 0);
				resultArray.put(obj); 
			}
		}
		
		return resultArray;
	}

	public static JSONArray getWelcome(Context context) {
		// Always reads from assets, in test and live modes alike, choosing the file by project
		// flag with welcome.json as the default.
		return Project.PROJECT_NMG_BGT_ZWJST ? getJSONArray(context, "welcome_nmg_bgt_zwjst.json",0,0) : 
			Project.PROJECT_HB_TONGJI ? getJSONArray(context, "welcome_hb_tongji.json",0,0) :
				getJSONArray(context, "welcome.json",0,0);
	}
	
	
	/**
	 * [保存会议]
	 * 
	 * @param context
	 * @param meetingName
	 * @param beginTime
	 * @param endTime
	 * @param ids
	 * @param names
	 * @param meetingPlace
	 * @param content
	 * @return
	 */
	public static Result saveMeeting(Context context, String meetingName, String beginTime, String endTime, String ids, String names, String meetingPlace, String content) {
		JSONObject jsonObject = new JSONObject();
		
		// USER_NAME comes from ASFApplication, and the attendee ids and names are sent as given.
		JSONHelper.put(jsonObject, "USER_ID", LinkedSystemHelper.getUserId(null));
		JSONHelper.put(jsonObject, "USER_NAME", ASFApplication.USER_NAME);
		JSONHelper.put(jsonObject, "ROOM_NAME", meetingPlace);
		JSONHelper.put(jsonObject, "BEGINTIME", beginTime);
		JSONHelper.put(jsonObject, "ENDTIME", endTime);
		JSONHelper.put(jsonObject, "ATTENDEEIDS", ids);
		JSONHelper.put(jsonObject, "ATTENDEENAMES", names);
		JSONHelper.put(jsonObject, "MEETINGNAME", meetingName);
		JSONHelper.put(jsonObject, "MEETINGTOPICS", content);
		
		String action = "meetingNoticeOperate=1&action=saveMeetingNotice";
		
		return HttpUtilEx.submit2(context, action, jsonObject.toString(), false, null);
	}
	
	
	/**
	 * [获取招投标列表]
	 * 
	 * @param context
	 * @param key
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getBusiness(Context context, String key, int page, int pageSize) {
		JSONArray array = null;
		
		if (Feature.TEST) {
			String fileName = "business.json";
			try {
				// Test mode checks for a missing asset, so it returns null instead of throwing.
				JSONObject object = getJSONObject(context, fileName, 0, 0);
				if (object != null) {
					array = object.getJSONArray("rows"); 
				}
			} catch (JSONException e) {
				e.printStackTrace();				
			}
		} else {
			// Live mode always requests page 0 with size 0.
			String action = "getBusinessMessage=1&userId=" + LinkedSystemHelper.getUserId(null);
			array = getRowJSONArray(context, action, 0, 0, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取会议通知列表]
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static JSONArray getMeeting(Context context, String id) {
		JSONArray array;
		
		// No test-mode branch; this always calls the server.
		String action = "meetingNoticeOperate=1&action=getMeetingNotice&noticeId=" + id;
		array = getRowJSONArray(context, action, 0, 0, null);
		
		return array;
	}
	
	
	/**
	 * [获取招投标列表]
	 * 
	 * @param context
	 * @param key
	 * @param type
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getNewBusiness(Context context, String key, String type, int page, int pageSize) {
		JSONArray array;
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, page, pageSize, null);
		} else {
			// Business list filtered by key and type.
			String action = "getBusinessList=1&action=getNewBusinessList&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key + "&type=" + type;
			array = getRowJSONArray(context, action, page, pageSize, null);
		}
		
		return array;
	}
	
	/**
	 * [获取需求信息列表]
	 * 
	 * @param context
	 * @param key
	 * @param type
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getOffer(Context context, String key, String type, int page, int pageSize) {
		JSONArray array;
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, page, pageSize, null);
		} else {
			// Offer list with the same shape as getNewBusiness.
			String action = "getBusinessList=1&action=getOfferList&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key + "&type=" + type;
			array = getRowJSONArray(context, action, page, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取招标信息列表]
	 * 
	 * @param context
	 * @param key
	 * @param type
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getBidding(Context context, String key, String type, int page, int pageSize) {
		JSONArray array;
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, page, pageSize, null);
		} else {
			// Bidding list, same query shape.
			String action = "getBusinessList=1&action=getBiddingList&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key + "&type=" + type;
			array = getRowJSONArray(context, action, page, pageSize, null);
		}
		
		return array;
	}
	
	/**
	 * [获取发布信息列表]
	 * 
	 * @param context
	 * @param key
	 * @param type
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getPublish(Context context, String key, String type, int page, int pageSize) {
		JSONArray array;
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, page, pageSize, null);
		} else {
			// Publish list, same query shape.
			String action = "getBusinessList=1&action=getPublishList&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key + "&type=" + type;
			array = getRowJSONArray(context, action, page, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取投标信息列表]
	 * 
	 * @param context
	 * @param infoId
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getOfferList(Context context, String infoId, int page, int pageSize) {
		JSONArray array = null;
		
		if (Feature.TEST) {
			// Test mode reuses new_file.json; JSON errors give null.
			String fileName = "new_file.json";
			String content = FileHelper.getAssetsFileContext(context, fileName);
			
			try {
				JSONObject object = new JSONObject(content);
				array = object.getJSONArray("rows"); 
			} catch (JSONException e) {
				
			}
			
		} else {
			// Price list for one business record.
			String action = "getBusinessList=1&action=getBusinessPrice&userId=" + LinkedSystemHelper.getUserId(null) + "&infoId=" + infoId;
			array = getRowJSONArray(context, action, page, pageSize, null);
		}
		
		return array;
	}
	
	public static JSONArray getWorkList(Context context, String key, String type, int pageIndex, int pageSize) {
		String requestUri = ASFApplication.SERVER_BASE_URL + "modules/mobile/demo/" + type + ".json";
		String ret = HttpUtilEx.getContent(context, requestUri, false, null);
		return getJSONArray(context, ret);
	}
	
	/**
	 * [删除常用意见]
	 * 
	 * @param context
	 * @param id
	 * @param extras 
	 * @return
	 */
	public static Result deleteUsedOpinion(Context context, String id, Bundle extras) {
		// Sent through getResult rather than submit2.
		String url = "deleteUsedOpinion=1&id=" + id;
		return HttpUtilEx.getResult(context, url, extras);
	}
	
	
	/**
	 * [上传]
	 * 
	 * @param context
	 * @param infoId
	 * @param pid
	 * @param pnid
	 * @param filePath
	 * @param extras
	 * @return
	 */
	public static Result upload(Context context, String infoId, String pid, String pnid, String filePath, Bundle extras) {
		String baseUrl = LinkedSystemHelper.getBaseUrl(extras);
		// Builds the full URL here, so the nested upload uses it unchanged and shows toasts on
		// failure.
		String url = baseUrl + "action?comAttachUploadAction=0&info_id=" + infoId + "&userId=" + LinkedSystemHelper.getUserId(extras) + "&pid=" + pid + "&pnid=" + pnid;
		File file = new File(filePath);
		Result result = upload(context, url, file, extras);
		return result;
	}
	
	/**
	 * [获取公文信息]
	 * 
	 * @param context
	 * @param infoId
	 * @param extras
	 * @return
	 */
	public static JSONArray getInfo(Context context, String infoId, Bundle extras) {
		// Reads the info rows with paging 0 and 0 from the system selected by extras.
		String action = "getInfo=1"+"&infoId="+ infoId;
		return getRowJSONArray(context, action, 0, 0, extras);
	}
	
	/**
	 * [上传手写意见数据]
	 * 
	 * @param context
	 * @param infoId
	 * @param pid
	 * @param pnid
	 * @param filePath
	 * @param extras
	 * @return
	 */
	public static Result uploadHandWriting(Context context, String infoId, String pid, String pnid, String[] filePath, Bundle extras) {
		// Handwritten opinion upload with flow ids and user id; base URL added in uploadFile.
		String url = "handWriteOpinionAction=save&pid=" + pid + "&pnid=" + pnid + "&info_id=" + infoId + "&userId=" + LinkedSystemHelper.getUserId(extras);
		
		return uploadFile(context, url, filePath, extras);
	}
	
	/**
	 * [下载手写数据]
	 * 
	 * @param context
	 * @param pid
	 * @param pind
	 * @param filePath
	 * @param extras
	 * @return
	 */
	public static boolean downloadHandWriteData(Context context, String pid, String pind, String filePath, Bundle extras) {
		// type=DATA selects the data file. download resolves the relative action and toasts only
		// when there is no network.
		String url = "handWriteOpinionAction=download&pid=" + pid + "&pnid=" + pind + "&type=DATA";
		return download(context, url, filePath, extras);
	}
	
	/**
	 * [删除手写数据]
	 * 
	 * @param context
	 * @param pid
	 * @param pind
	 * @param extras
	 * @return
	 */
	public static Result deleteHandWriteData(Context context, String pid, String pind, Bundle extras) {
		// Query-only delete by pid and pnid.
		String action = "handWriteOpinionAction=delete&pid=" + pid + "&pnid=" + pind;
		Result ret = HttpUtilEx.submit2(context, action, null, extras);
		
		return ret;
	}
	
	
	/**
	 * [获取手写签批图下载地址]
	 * 
	 * @param pid
	 * @param pnid
	 * @param time
	 * @param extras
	 * @return
	 */
	public static String getHandWritePicDownloadUrl(String pid, String pnid, String time, Bundle extras) {
		// t is the parsed time in milliseconds, or 0 when time cannot be parsed. No request is
		// made; only the URL is built.
		Date date = DateHelper.parse(time);
		long t = 0;
		if (date != null) {
			t = date.getTime();
		}
		String baseUrl = LinkedSystemHelper.getBaseUrl(extras);
		String url = baseUrl + "action?handWriteOpinionAction=download&pid=" + pid + "&pnid=" + pnid + "&type=PIC&t=" + t;
		return url;
	}
	
	
	/**
	 * [获取公共文档列表]
	 * 
	 * @param context
	 * @param id
	 * @param key
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getKnowledge(Context context, String id, String key, int page, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "knowledge.json";
			// Test mode ignores the requested page and reads the first.
			array = getRowJSONArray(context, fileName, 0, 0, null);
		} else {
			// id is sent as pid to list the entries under that parent.
			String action = "getKnowledge=getDataList&pid=" + id;
			array = getRowJSONArray(context, action, page, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [查询公共文档列表]
	 * 
	 * @param context
	 * @param key
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static JSONArray searchKnowledge(Context context, String key, int page, int pageSize) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "knowledge.json";
			array = getRowJSONArray(context, fileName, 0, 0, null);
		} else {
			// Full-text search by key.
			String action = "getKnowledge=searchData&key=" + key;
			array = getRowJSONArray(context, action, page, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [下载公共文档]
	 * 
	 * @param context
	 * @param id
	 * @param fileName
	 */
	public static void openKnowledgeFile(Context context, String id, String fileName) {
		String action = "getKnowledge=download&id=" + id;
		// Downloads with the file name given by the caller and default extras.
		AttachmentHelper.download(fileName, action, null, true, context, null);
	}
	public static void openDocumentFile(Context context, String id, String fileName) {
		// Same as openKnowledgeFile, with the getDocument action.
		String action = "getDocument=download&id=" + id;
		AttachmentHelper.download(fileName, action, null, true, context, null);
	}
	
	
	/**
	 * [获取列表]
	 * 
	 * @param context
	 * @param action
	 * @param key
	 * @param type
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getDataList(Context context, String action, String key, String type, int page, int pageSize) {
		// Overload without extra parameters.
		return getDataList(context, action, key, type, page, pageSize, null);
	}
	
	
	/**
	 * [获取列表]
	 * 
	 * @param context
	 * @param action
	 * @param key
	 * @param type
	 * @param page
	 * @param pageSize
	 * @param params
	 * @return
	 */
	public static JSONArray getDataList(Context context, String action, String key, String type, int page, int pageSize, Bundle params) {
		JSONArray array;
		
		if (Feature.TEST) {
			String fileName = "review.json";
			array = getRowJSONArray(context, fileName, page, pageSize, null);
		} else {
			// action becomes "<action>=1" followed by user, key and type. Example: action
			// "getFoo", key "a", type "b" give "getFoo=1&userId=<user>&key=a&type=b".
			String url = action + "=1&userId=" + LinkedSystemHelper.getUserId(null) + "&key=" + key + "&type=" + type;
			String param = DataListUtils.map2UrlParams(params);
			// Extra parameters from the bundle are joined with "&" only when the converted string
			// is non-empty.
			if (StringHelper.isNotNullAndEmpty(param)) {
				url += "&" + param;
			}
			
			array = getRowJSONArray(context, url, page, pageSize, null);
		}
		
		return array;
	}
	
	
	/**
	 * [获取XForm手写签批数据包]
	 * 
	 * @param context
	 * @param infoId
	 * @return
	 */
	public static Result getHandWriteXForm(Context context, String infoId) {
		// Query-only request for the form's handwriting package.
		Result ret = HttpUtilEx.submit2(context, "handWriteXForm=data&info_id=" + infoId, null, null);
		return ret;
	}
	
	
	/**
	 * [下载XForm手写数据]
	 * 
	 * @param context
	 * @param infoId
	 * @param filePath
	 * @param extras
	 * @return
	 */
	public static boolean downloadXFormHandWriteData(Context context, String infoId, String filePath, Bundle extras) {
		// Downloads the form's handwriting data file; the relative action is resolved in download.
		String url = "handWriteXForm=download&info_id=" + infoId;
		return download(context, url, filePath, extras);
	}
	
	
	/**
	 * [上传XForm手写数据]
	 * 
	 * @param context
	 * @param infoId
	 * @param filePath
	 * @param extras
	 * @return
	 */
	public static Result uploadXFormHandWriteData(Context context, String infoId, String[] filePath, Bundle extras) {
		// Uploads the handwriting files through uploadFile with the system chosen by extras.
		String url = "handWriteXForm=save&info_id=" + infoId;
		return uploadFile(context, url, filePath, extras);
	}
	
	
	/**
	 * [SSO登录接口]
	 * 
	 * @param context
	 * @param userName
	 * @param token
	 * @return
	 */
	public static String jsycSsoLoginAction(Context context, String userName, String token) {
		// Absolute URL on SERVER_BASE_URL with the user name and token in the query. The raw
		// response text is returned.
		String requestUri = ASFApplication.SERVER_BASE_URL + "action?sjLoginValidate=1&userName=" + userName + "&TOKEN=" + token;
		String ret = HttpUtilEx.getContent(context, requestUri, null);

		return ret;
	}
	
	
	/**
	 * [获取工作提醒数据接口]
	 * 
	 * @param context
	 * @param action
	 * @param num
	 * @return
	 */
	private static String jsycUserFileAction(Context context, String action, int num) {
		String url = "";
		// Shared by the five list getters below and getSignMeetingList(Context, int). num is
		// passed through and the user id comes from the default system.
		url = ASFApplication.SERVER_BASE_URL + "action?sjUserFileAction=1&action=" + action + "&num=" + num + "&userid=" + LinkedSystemHelper.getUserId(null);
		
		// Returns raw text rather than parsed JSON.
		String ret = HttpUtilEx.getContent(context, url, true, null);
		return ret;
	}
	
	
	/**
	 * [获取待办件列表数据接口]
	 *
	 * @param context
	 * @param num
	 * @return
	 */
	public static String getToDoList(Context context, int num) {
		// Inbox list through the shared sjUserFileAction helper.
		String action = "getInboxList";
		return jsycUserFileAction(context, action, num);
	}
	
	
	/**
	 * [获取待审列表数据接口]
	 * 
	 * @param context
	 * @param num
	 * @return
	 */
	public static String getReviewList(Context context, int num) {
		// Review list through the shared helper.
		String action = "getReviewList";
		return jsycUserFileAction(context, action, num);
	}
	
	
	/**
	 * [获取任务单列表数据接口]
	 * 
	 * @param context
	 * @param num
	 * @return
	 */
	public static String getNoteList(Context context, int num) {
		// Note list through the shared helper.
		String action = "getNoteList";
		return jsycUserFileAction(context, action, num);
	}
	
	
	/**
	 * [获取收藏文件列表数据接口]
	 * 
	 * @param context
	 * @param num
	 * @return
	 */
	public static String getFavoriteList(Context context, int num) {
		// Favorite list through the shared helper.
		String action = "getFavoriteList";
		return jsycUserFileAction(context, action, num);
	}
	
	
	/**
	 * [获取通知公告列表数据接口]
	 * 
	 * @param context
	 * @param num
	 * @return
	 */
	public static String getNoticeList(Context context, int num) {
		// Notice list through the shared helper.
		String action = "getNoticeList";
		return jsycUserFileAction(context, action, num);
	}
	
	/**
	 * [任务单已读接口]
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static Result readNote(Context context, String id) {
		
		// Passes an absolute URL to submit2, unlike most callers, which pass a relative action.
		String action = ASFApplication.SERVER_BASE_URL + "action?getNote=1&action=read&userId=" + LinkedSystemHelper.getUserId(null) + "&noteId=" + id;
		
		return HttpUtilEx.submit2(context, action, null, null);
	}
	
	
	/**
	 * [获取意见终止状态]
	 * 
	 * @param context
	 * @param opinion
	 * @param id
	 * @return
	 */
	public static Result noteFinishByIdNJ(Context context, String opinion, String id) {
		// The opinion text and note id are placed in the query; the body is null.
		String action = "getNote=1&action=nodeEnd&content=" + opinion + "&noteId=" + id;
		Result result = HttpUtilEx.submit2(context, action, null, null);
		return result;
	}
	
	
	public static Result forwardNote(Context context, JSONObject jsonObject) {
		// jsonObject must be non-null, since its text becomes the request body.
		String action = "getNote=1&action=forward";
		return HttpUtilEx.submit2(context, action, jsonObject.toString(), false, null);
	}
	
	
	/**
	 * [会议签到接口]
	 * 
	 * @param context
	 * @param nfcId
	 * @param tzId
	 * @param roomId
	 * @return
	 */
	public static Result signMeeting(Context context, String nfcId, String tzId, String roomId) {
		
		// Check-in query with NFC id, notice id, room, user and device id; no body.
		String action = "signMeeting=sign&nfcId=" + nfcId + "&tzId=" + tzId + "&roomId=" + roomId + "&userId=" + LinkedSystemHelper.getUserId(null) + "&deviceId=" + DeviceUtils.getDeviceId(context);
		
		return HttpUtilEx.submit2(context, action, null, false, null);
	}
	
	
	/**
	 * [获取会议签到列表数据接口]
	 * 
	 * @param context
	 * @param num
	 * @return
	 */
	public static String getSignMeetingList(Context context, int num) {
		// Sign-meeting count list through the shared helper.
		String action = "getSignMeetingList";
		return jsycUserFileAction(context, action,num);
	}
	
	
	/**
	 * [获取会议列表接口]
	 * 
	 * @param context
	 * @param id
	 * @param key
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static JSONArray getSignMeetingList(Context context, String id, String key,int page,int pageSize) {
		// id is sent as type and key as key, with the caller's paging.
		String action = "signMeeting=getList&userId=" + LinkedSystemHelper.getUserId(null) + "&type=" + id + "&key=" + key;
		return getRowJSONArray(context, action, page, pageSize, null)	;
	}
	
	
	/**
	 * [设置代表]
	 * 
	 * @param context
	 * @param type
	 * @param dhId
	 * @param dhName
	 * @param tzId
	 * @return
	 */
	public static Result setAgent(Context context, String type, String dhId, String dhName, String tzId) {
		
		// Sends an empty state parameter, and the delegating user's id and name from
		// OAApplication.
		String action = "signMeeting=setAgent&setStatus=" + type + "&state=&wtrId=" + LinkedSystemHelper.getUserId(null) + "&wtrName=" + OAApplication.USER_NAME + "&dhId=" + dhId + "&dhName=" + dhName + "&tzId=" + tzId;
		
		return HttpUtilEx.submit2(context, action,  null, false, null);
	}
	
	
	/**
	 * [获取代表]
	 * 
	 * @param context
	 * @param tzId
	 * @param infoId
	 * @return
	 */
	public static Result getAgent(Context context, String tzId, String infoId) {
		
		// The current user id is sent twice, as wtrId and as userId.
		String action = "signMeeting=getAgent&wtrId=" + LinkedSystemHelper.getUserId(null) + "&tzId=" + tzId + "&infoId=" + infoId + "&userId=" + LinkedSystemHelper.getUserId(null);
		
		return HttpUtilEx.submit2(context, action,  null, false, null);
	}
	
	
	/**
	 * Worker thread behind getInThread. It holds its request arguments from construction and makes
	 * one blocking GET when started.
	 */
	private static class HttpGetThread extends Thread {
		private Context context;
		private String action;
		private int pageIndex;
		private int pageSize;
		private HttpGetCallback callback;
		
		public HttpGetThread(Context context, String action, int pageIndex, int pageSize, HttpGetCallback callback) {
			this.context = context;
			this.action = action;
			this.pageIndex = pageIndex;
			this.pageSize = pageSize;
			this.callback = callback;
		}

		@Override
		public void run() {
			// Null extras mean the default system; the result may be null.
			JSONObject ret = HttpUtilEx.get(context, action, pageIndex, pageSize, false, null);
			
			// A null callback just drops the result. Otherwise it is delivered on this worker
			// thread.
			if (callback != null) {
				callback.loadResult(ret);
			}
		}
	}
	
	
	/**
	 * Receiver for getInThread results. loadResult runs off the UI thread and may receive null, so
	 * UI updates must be posted to the main thread.
	 */
	public interface HttpGetCallback {
		void loadResult(JSONObject ret);
	}
}
