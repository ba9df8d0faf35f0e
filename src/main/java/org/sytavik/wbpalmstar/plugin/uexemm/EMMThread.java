/*
 * Runs one request to the EMM server per thread, chosen by the integer thread type. run() picks a
 * soft token from the widget type and builds a URL from the configured host, a path and usually
 * that token. It calls EMMHttpClient and, for most types, passes the response string to the
 * handler with a callback code. Login, registration, SSO, bind and password requests also store
 * the access token parsed from the response. The static factories build the thread and fill only
 * the fields its type reads, and the caller then starts it. Type 12 instead shows a dialog on the
 * main thread whose button downloads a user certificate.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.QueryUserCertDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpClient;
import org.sytavik.wbpalmstar.plugin.uexemm.struct.AppCanCertInfo;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.AppCanSPreferences;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMConsts;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataParser;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SystemTime;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EMMThread extends Thread implements EMMConsts {

	private static String TAG = "EmmThread";

	private EUExEMM.EMMHandler mHandler;
	private AppCanCertInfo mCertInfo;
	private Context mContext;

	private WWidgetData mCurWData;

	private int mThreadType;
	private String mPostData;
	private List<NameValuePair> mNameValuePairs;
	private String mAppId;

	/**
	 * Read once from a string resource when the object is created. Every request URL starts with
	 * this value, and queryUserCert also expects it to contain "/appIn".
	 */
	private String url_base = EUExUtil.getString("widget_startup_report_host");

	/**
	 * wData must be non-null because it is dereferenced here. The fields that are not set stay
	 * null until a factory fills the ones its type uses.
	 */
	private EMMThread(Context inActivity, EUExEMM.EMMHandler handler, WWidgetData wData, int threadType) {
		LogUtils.i(TAG, url_base);
		this.mThreadType = threadType;
		this.mContext = inActivity;
		this.mHandler = handler;
		this.mAppId = wData.m_appId;
		this.mCurWData = wData;
	}

	public static EMMThread getGetDataThread(Context inActivity, EUExEMM.EMMHandler handler, WWidgetData wData, int threadType) {
		LogUtils.i(TAG, "getGetDataThread");
		EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
		return thread;
	}

	/**
	 * The post body is read only by type 0.
	 */
	public static EMMThread getPostDataThread(Context inActivity, EUExEMM.EMMHandler handler, WWidgetData wData, int threadType, String data) {
		LogUtils.i(TAG, "getPostDataThread");
		EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
		thread.mPostData = data;
		return thread;
	}

	/**
	 * The name-value pairs are the form body for types 2 through 9 and 11.
	 */
	public static EMMThread getPostNameValuePairsThread(Context inActivity, EUExEMM.EMMHandler handler, WWidgetData wData, int threadType,
	                                                    List<NameValuePair> nameValuePairs) {
		LogUtils.i(TAG, "getPostNameValuePairsThread");
		EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
		thread.mNameValuePairs = nameValuePairs;
		return thread;
	}

	/**
	 * Type 3 uses the cert info to decide whether the login goes to the CA server.
	 */
	public static EMMThread getPostNameValuePairsWithCertThread(Context inActivity, EUExEMM.EMMHandler handler, WWidgetData wData, int threadType, List<NameValuePair> nameValuePairs, AppCanCertInfo mCertInfo) {
		LogUtils.i(TAG, "getPostNameValuePairsWithCertThread");
		EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
		thread.mNameValuePairs = nameValuePairs;
		thread.mCertInfo = mCertInfo;
		return thread;
	}

	/**
	 * Type 12 does nothing unless this cert info is non-null.
	 */
	public static EMMThread getGetCertDataThread(Context inActivity, EUExEMM.EMMHandler handler, WWidgetData wData, int threadType, AppCanCertInfo mCertInfo) {
		LogUtils.i(TAG, "getGetCertDataThread");
		EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
		thread.mCertInfo = mCertInfo;
		return thread;
	}

	@Override
	public void run() {
		LogUtils.i(TAG, "Thread " + mThreadType);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		String url = null;
		String result = null;
		String accessToken = null;

		String softToken = null;
		// The soft token is computed for every type, including those whose URL does not use it.
		// Widget type 0 uses the app soft token and any other value uses the widget soft token.
		if (mCurWData.m_wgtType == 0) {
			softToken = EMMTokenUtils.getSoftToken(mContext, mCurWData.m_appkey, "app");
		} else {
			softToken = EMMTokenUtils.getWidgetSoftToken(mContext, mCurWData.m_appkey);
		}

		switch (mThreadType) {
			// Type 0 sends no callback, and the response is not used.
			case 0:
				url = url_base + "/widgetStartup/postData/" + softToken;
				result = EMMHttpClient.sendPostData(mPostData, url, mContext, mCurWData).getResult();
				break;
			case 1:
				// The form request is keyed by app id rather than by soft token.
				url = url_base + "/" + mAppId + "/form";
				result = EMMHttpClient.getGetData(url, mContext, mCurWData).getResult();
				mHandler.send2Callback(result, 1);
				break;
			case 2:
				url = url_base + "/registe";
				result = EMMHttpClient.sendPostDataByNameValuePair(url, mNameValuePairs, mContext, mCurWData, false).getResult();
				// The parsed token is saved under the app id before the callback is sent, so it is
				// stored by the time the handler is notified.
				accessToken = EMMDataParser.parseAccessToken(result);
				EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
				mHandler.send2Callback(result, 2);
				break;
			case 3:
				// CA login applies only when cert info is present and its flag is true. In that
				// case the CA URL replaces url_base, for example "<caUrl>/login/<token>", and the
				// HTTP client gets isCaAuth set to true.
				boolean isCaAuth = false;
				if (mCertInfo != null) {
					isCaAuth = mCertInfo.getIsCaAuth();
				}

				String loginUrl = "";
				if (isCaAuth) {
					loginUrl = mCertInfo.getCaUrl();
				} else {
					loginUrl = url_base;
				}

				url = loginUrl + "/login/" + softToken;
				result = EMMHttpClient.sendPostDataByNameValuePair(url, mNameValuePairs, mContext, mCurWData,
						isCaAuth).getResult();
				accessToken = EMMDataParser.parseAccessToken(result);
				EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
				mHandler.send2Callback(result, 3);
				break;
			case 4:
				url = url_base + "/ssoLogin/" + softToken;
				result = EMMHttpClient.sendPostDataByNameValuePair(url, mNameValuePairs, mContext, mCurWData, false).getResult();
				accessToken = EMMDataParser.parseAccessToken(result);
				EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
				mHandler.send2Callback(result, 4);
				break;
			case 5:
				url = url_base + "/bindUserRelation/" + softToken;
				result = EMMHttpClient.sendPostDataByNameValuePair(url, mNameValuePairs, mContext, mCurWData, false).getResult();
				accessToken = EMMDataParser.parseAccessToken(result);
				EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
				mHandler.send2Callback(result, 5);
				break;
			case 6:
				// Types 6 to 9 forward the response without touching the stored access token, and
				// each uses its own type number as the callback code.
				url = url_base + "/validateCode/" + softToken;
				result = EMMHttpClient.sendPostDataByNameValuePair(url, mNameValuePairs, mContext, mCurWData, false).getResult();
				mHandler.send2Callback(result, 6);
				break;
			case 7:
				url = url_base + "/bound/" + softToken;
				result = EMMHttpClient.sendPostDataByNameValuePair(url, mNameValuePairs, mContext, mCurWData, false).getResult();
				mHandler.send2Callback(result, 7);
				break;
			case 8:
				url = url_base + "/validateBindCode/" + softToken;
				result = EMMHttpClient.sendPostDataByNameValuePair(url, mNameValuePairs, mContext, mCurWData, false).getResult();
				mHandler.send2Callback(result, 8);
				break;
			case 9:
				url = url_base + "/logout/" + softToken;
				result = EMMHttpClient.sendPostDataByNameValuePair(url,
						mNameValuePairs, mContext, mCurWData, false).getResult();
				mHandler.send2Callback(result, 9);
				break;
			case 10:

				// Here the soft token travels as a query parameter, which is why the log line
				// below prints only the base path.
				url = url_base
						+ "/validateCode/getValidateCode?softToken="
						+ softToken;
				File path = mContext.getExternalCacheDir();

				// log the address without the soft token
				LogUtils.log(url_base + "/validateCode/getValidateCode");

				// The file name carries the current millisecond time, so each call writes a new
				// file in the external cache directory.
				String fileName = "verify" + System.currentTimeMillis() + ".jpg";

				File imageFile = new File(path, fileName);
				boolean isSuccess = EMMHttpClient.getGetFileData(url, mContext,
						mCurWData, imageFile);
				JSONObject json = new JSONObject();
				try {

					// On success the result is {"status":"ok","info":{"imagePath":...}}. On
					// failure info is an empty string, although the path was still computed.
					json.put("status", isSuccess ? "ok" : "fail");
					JSONObject infoObj = new JSONObject();
					infoObj.put("imagePath", imageFile.getAbsolutePath());
					json.put("info", isSuccess ? infoObj : "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = json.toString();
				System.out.println(result);
				// Strips every backslash from the serialized JSON, such as the escaping org.json
				// adds to the slashes in the image path.
				result = result.replaceAll("\\\\", "");
				System.out.println(result);

				// The callback code here is 14, not the thread type 10.
				mHandler.send2Callback(result,
						14);
				break;
			case 11:
				url = url_base + "/changePassword/" + softToken;
				result = EMMHttpClient.sendPostDataByNameValuePair(url, mNameValuePairs, mContext, mCurWData, false).getResult();
				accessToken = EMMDataParser.parseAccessToken(result);
				EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
				// The callback code here is 19, not the thread type 11.
				mHandler.send2Callback(result, 19);
				break;
			case 12:
				if (mCertInfo != null) {
					showQueryUserCertDialog(mContext);
				}
				break;
			default:
				Log.i(TAG, "unknown threadType");
		}
	}

	private void showQueryUserCertDialog(final Context context) {

		// Builds and shows the dialog on the main looper, because run() executes on this
		// background thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				EUExUtil.init(context);
				final QueryUserCertDialog dialog = new QueryUserCertDialog(context, EUExUtil
						.getResStyleID("plugin_emm_query_user_cert_style"));

				// The MATCH_PARENT values are replaced at once by the explicit pixel sizes set in
				// setParams.
				WindowManager.LayoutParams lp = dialog.getWindow()
						.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
				lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
				setParams(context, lp);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnDialogButtonClickListener(new QueryUserCertDialog.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(View v, String chechCode) {
						// Only the query button reacts. The download runs on a new thread because
						// this listener runs on the main thread, and the dialog closes without
						// waiting for the result.
						if (EUExUtil.getResIdID("plugin_uexemm_query_ueser_cert_btn") == v.getId()) {
							//调用查询证书接口
							final String code = chechCode;
							new Thread(new Runnable() {
								@Override
								public void run() {
									queryUserCert(code);
								}
							}).start();
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * The context must be an Activity, or the casts throw ClassCastException. The height is the
	 * screen height minus the decor view's top, so a 1920-pixel screen with top 0 gives 1920.
	 */
	private static void setParams(Context context, ViewGroup.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = ((Activity) context).getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		lay.height = dm.heightPixels - view.getTop();
		lay.width = dm.widthPixels;
	}

	private void queryUserCert(String checkCode) {
		// The service root is url_base cut just before "/appIn", so "host/svc/appIn/x" gives
		// "host/svc". Without "/appIn", indexOf returns -1 and substring throws.
		int index = url_base.indexOf("/appIn");
		String emmServiceUrl = url_base.substring(0, index);
		String url = emmServiceUrl + "/emm/certManage/downLoadCert?checkCode=" + checkCode;
		String certPath = "";
		JSONObject jsonRes = new JSONObject();
		boolean flg = true;
		try {
			// The file lives in internal storage and is named by the MD5 of the user name plus a
			// time of the form yyyyMMddhhmmss. An existing file of that name is deleted before the
			// download.
			certPath = mContext.getFilesDir() + "/" + MD5Encryption.getMD5Code(mCertInfo.getUserName() + SystemTime.getSpecialFormatTime("yyyyMMddhhmmss"));
			File file = new File(certPath);
			if (file.exists()) {
				file.delete();
			}
			// Only a successful download records the path in preferences, and a failed one sets
			// flg to false so the fail JSON is built.
			if (EMMHttpClient.getGetFileData(url, mContext, mCurWData, file)) {
				saveCaCert(mCertInfo.getUserName(), certPath);
			} else {
				flg = false;
			}
			if (flg) {
				JSONObject json = new JSONObject();
				json.put("certPath", certPath);
				jsonRes.put("status", "ok");
				jsonRes.put("info", json);
			} else {
				jsonRes.put("status", "fail");
				jsonRes.put("info", EUExUtil.getString("plugin_uexemm_get_cert_file"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Callback 21 is always sent, even after a JSONException, carrying whatever keys were put
		// before it.
		mHandler.send2Callback(jsonRes.toString(), 21);

	}

	/**
	 * 终止线程
	 */
	public void finish() {
		// Only sets this thread's interrupt flag, and run() itself never checks it.
		interrupt();
	}

	/**
	 * 保存CA证书
	 *
	 * @param loginName 当前登陆的用户名
	 * @param certPath  CA证书存放路径
	 */
	private void saveCaCert(String loginName, String certPath) {
		// An empty path is logged and not saved. Otherwise the path is stored in "cert_infor"
		// under the MD5 of the login name, so a later download for the same user replaces the
		// earlier entry.
		if (TextUtils.isEmpty(certPath)) {
			LogUtils.i(TAG, "CA证书路径为空");
			return;
		}
		AppCanSPreferences.putString(mContext, "cert_infor", MD5Encryption.getMD5Code(loginName), certPath);
	}
}
