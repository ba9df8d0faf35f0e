/*
 * Bridges JavaScript calls from a browser view to the shared EMMAgent singleton and sends the
 * results back as named JavaScript callbacks. Each public method that takes String[] parses its
 * arguments and forwards the work, together with this instance's widget data and its EMMHandler.
 * Results come back as integer callback ids, and EMMHandler.send2Callback maps each id to a
 * callback name and format. It replaces an empty result with a network-error JSON when the id
 * needs the network. Callbacks that reach onJsCallback before initEMM has run are kept in a static
 * queue; initEMM replays them and sets a static flag so later ones go out at once.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.engine.universalex.EUExCallback;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.EmmDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.AppEncryption;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.StringUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMAppVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.LoginPropertyOptionVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.SubWidgetBindDeviceVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.ValitionJwtTokenVO;

public class EUExEMM extends EUExBase {
	/**
	 * Every instance talks to the same agent object, so agent-side state such as the registered
	 * plugin instance and the login-in-progress status is shared.
	 */
	private EMMAgent mEMMAgent = EMMAgent.getInstance();
	/**
	 * Widget data for the view this instance was built for; a type of 0 selects the decoded app
	 * key and the preferences name without a suffix.
	 */
	private EMMWWidgetData mCurWData;
	/**
	 * Preferences file read by updateParams, getDisablePlugins and getDisableWindows: "saveData"
	 * for widget type 0, otherwise "saveData" plus the app id, e.g. app id 123 gives
	 * "saveData123".
	 */
	private String mSPName;

	/**
	 * Static, so shared by all instances; login replaces it, and callback id 3 stores it with the
	 * result after a successful offline login.
	 */
	private static JSONObject loginInfoStr = new JSONObject();
	/**
	 * Static queue of callbacks that arrived before initEMM; each entry keeps the handler it must
	 * later be delivered on.
	 */
	private static LinkedList<EMMHandler.CbHandlerInfo> initCbList = new LinkedList<EMMHandler.CbHandlerInfo>();
	/**
	 * Set by initEMM after the queue is replayed; nothing shown here resets it.
	 */
	private static boolean isEMMInit = false;

	/**
	 * send2Callback runs on the caller's thread and pushes results to JavaScript; handleMessage
	 * handles only ids 28 and 29, which arrive as posted messages.
	 */
	public class EMMHandler extends Handler {

		/**
		 * One deferred callback: the id, the payload and the handler that will deliver it when
		 * replayed.
		 */
		public class CbHandlerInfo {
			public int what;
			public String result;
			public EMMHandler mEMMHandler;

			public CbHandlerInfo(String info, int what, EMMHandler handler)
			{
				this.what = what;
				this.result = info;
				this.mEMMHandler = handler;
			}
		}

		/**
		 * Any exception in a case, such as a payload that is not valid JSON in case 21, is caught
		 * and logged, so the caller never sees it. Unknown ids, including 28 and 29, fall through
		 * with no callback.
		 */
		public void send2Callback(String result, int callBackId) {
			// 无网络情况， 若需要联网，但result 为空，则返回无网络异常消息
			if (isNeedNetwork(callBackId) && TextUtils.isEmpty(result)) {
				result = handleNetError(result, callBackId);
			}

			LogUtils.logDebug("EMM callBack callBackId:" + callBackId + " result:"
					+ result);
			try {
				switch (callBackId) {
				case 0:
					LogUtils.logDebug("start report success!");
					jsCallback(CB_reportResult, 0,
							EUExCallback.F_C_JSON, result);
					break;
				case 1:
					String loginProperty = result;

					// The property is delivered before it is saved, so JavaScript still gets it if
					// saving throws; the outer catch only logs that.
					jsCallback(CB_getLoginProperty, 0, EUExCallback.F_C_JSON,
							loginProperty);

					mEMMAgent.saveLoginProperty(mContext, loginProperty);

					break;
				case 2:
					jsCallback(CB_regist, 0,
							EUExCallback.F_C_JSON, result);
					break;
				case 3:
					String loginResult = result;

					// The login result goes out as text, not JSON, and is then parsed again for
					// its status.
					jsCallback(CB_login, 0, EUExCallback.F_C_TEXT, loginResult);
					
					String loginStatus = StringUtils.getString(loginResult,
							"status");
					boolean isOfflineLogin = EMMAgent.getAppStatus().isOfflineLogin;
					// The credentials are kept only when the status is "ok" and the agent reports
					// an offline login; they are the loginInfoStr built by the latest login call.
					if ("ok".equals(loginStatus) && isOfflineLogin) {
						EMMUtils.saveLoginResult(mContext, loginInfoStr,
								loginResult);
					}
					break;
				case 4:
					jsCallback(CB_ssoLogin, 0, EUExCallback.F_C_JSON,
							result);
					break;
				case 5:
					jsCallback(CB_bindUserRelation, 0,
							EUExCallback.F_C_JSON, result);
					break;
				case 6:
					jsCallback(CB_validateCode, 0,
							EUExCallback.F_C_JSON, result);
					break;
				case 7:
					jsCallback(CB_boundOtherInfo, 0,
							EUExCallback.F_C_JSON, result);
					break;
				case 8:
					jsCallback(CB_validateBindCode, 0,
							EUExCallback.F_C_JSON, result);
					break;
				case 9:
					jsCallback(CB_logout, 0,
							EUExCallback.F_C_JSON, result);
					break;
				case 10:
					jsCallback(CB_getAppParams, 0,
							EUExCallback.F_C_JSON, result);
					break;
				case 11:
					// The access token is delivered as plain text.
					jsCallback(CB_getAccessToken, 0,
							EUExCallback.F_C_TEXT, result);
					break;
				case 12:
					jsCallback(CB_getDisablePlugins, 0,
							EUExCallback.F_C_JSON, result);
					break;
				case 13:
					jsCallback(CB_getDisableWindows, 0,
							EUExCallback.F_C_JSON, result);
					break;
				case 14:
					jsCallback(CB_getVerificationImage, 0,
							EUExCallback.F_C_JSON, result);
					break;
				case 15:
					jsCallback(CB_fileEncrypt, 0, EUExCallback.F_C_TEXT, result);
					break;
				case 16:
					jsCallback(CB_fileDecrypt, 0, EUExCallback.F_C_TEXT, result);
					break;
				case 17:
					jsCallback(CB_getWidgetInfo, 0, EUExCallback.F_C_JSON, result);
					break;
				case 18:
					jsCallback(CB_getSoftToken, 0, EUExCallback.F_C_TEXT, result);
					break;
				case 19:
					jsCallback(CB_changePassword, 0, EUExCallback.F_C_JSON,
							result);
					break;
				case 20:
					jsCallback(ON_widgetPatchUpdate, 0, EUExCallback.F_C_JSON,
							result);
					break;
				// Result of loading a certificate. When it is "ok" and the agent is still
				// mid-login, login resumes with info.certPath. Otherwise the failure is reported
				// on the login callback with a localized message, not on a callback of its own.
				case 21:
					JSONObject jsonRequeryCert = new JSONObject(
							result);
					String status = jsonRequeryCert
							.optString("status", "fail");

					if ("ok".equals(status) && mEMMAgent.isLogining()) {
						mEMMAgent.loginAfterLoadCert(mContext, mCurWData,
								cbHandler, jsonRequeryCert.optJSONObject(
										"info").optString(
										"certPath"));
					} else {
						jsCallback(CB_login, 0, EUExCallback.F_C_TEXT,
								EUExUtil.getString("plugin_uexemm_get_cert_file"));
					}
					break;
				case 22:
				case 23:
					// 22 reports as 0, 23 reports as 1
					jsCallback(ON_StartReportComplete, callBackId
							- 22,
							EUExCallback.F_C_JSON, result);
					break;
				case 24:
					// Delivers no data; the event alone tells JavaScript about the first start.
					jsCallback(ON_appFirstStart, 0, EUExCallback.F_C_TEXT, null);
					break;
				case 25:
					jsCallback(CB_releaseUserRelation, 0, EUExCallback.F_C_TEXT,
							result);
					break;
				case 26:
					jsCallback(CB_initEMM, 0, EUExCallback.F_C_TEXT, result);
					break;
				case 27:
					jsCallback(CB_getTenantAccount, 0, EUExCallback.F_C_TEXT, result);
					break;
				case 30:
					// Used by setEvent, beginEvent and endEvent when the platform version is not
					// 3.
					jsCallback(EMM_errorCallback, 0, EUExCallback.F_C_JSON, result);
						break;
				case 31:
					jsCallback(CB_getGridList, 0, EUExCallback.F_C_JSON, result);
					// The list is sent to JavaScript first and only then saved through the agent.
					mEMMAgent.saveGridListInfo(mContext, result);
					break;
				case 32:
				    jsCallback(CB_valitionJwtToken, 0, EUExCallback.F_C_JSON, result);
				    break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.oe("EMMHandleMessageCallback", e);
			}
		}

		/**
		 * False for ids that read local data, e.g. 11 or 26; any other id, including an unknown
		 * one, counts as needing the network, e.g. 3 or 19.
		 */
		private boolean isNeedNetwork(int what) {
			return what != 10
					&& what != 11
					&& what != 12
					&& what != 13
					&& what != 0
					&& what != 16
					&& what != 15
					&& what != 17
					&& what != 18
					&& what != 24
					&& what != 26
					&& what != 27;
		}

		/**
		 * Id 1 gets an empty string, so cbGetLoginProperty receives it and the empty value is
		 * saved. Every other id gets {"status":"fail","info":<localized network error>}. If
		 * building the JSON throws, the result is returned unchanged.
		 */
		private String handleNetError(String result, int callBackId) {
			try {
				if (1 == callBackId) {
					result = "";
				} else {
					result = new JSONStringer()
							.object()
							.key("status")
							.value("fail")
							.key("info")
							.value(EUExUtil
									.getString("plugin_uexemm_msg_network_error"))
							.endObject().toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Wraps the string and id in a pooled Message so that handleMessage receives them after
		 * delayMillis on this handler's Looper thread.
		 */
		public void sendMessageDelayed(final String obj, final int what,
				final int delayMillis) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
			sendMessageDelayed(msg, delayMillis);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 28:
					// data erased: close the whole app
					EmmDialog.dismissEraseDataDialog();
					// Killing the process ends everything, so nothing after this call runs.
					android.os.Process.killProcess(android.os.Process
							.myPid());
					break;
				case 29:
					// data erased: close the widget only
					EmmDialog.dismissEraseDataDialog();
					
					// msg.obj must be a String here, as sendMessageDelayed above stores it; the
					// cast fails for any other posted type and is caught below.
					EUExEMM.this.finishWidget(null, (String) msg.obj, false);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.oe("EMMHandleMessageCallback", e);
			}
		}

	}

	/**
	 * Order matters: the handler is created before the instance is registered with the agent, so
	 * onJsCallback, which looks up the registered instance, always finds a cbHandler. The
	 * Handler's no-argument constructor binds it to the Looper of the thread that runs this
	 * constructor.
	 */
	public EUExEMM(Context context, EBrowserView view) {
		super(context, view);

		// init EMMAgent
		mEMMAgent.initEMM(mContext);

		// get handler
		cbHandler = new EMMHandler();

		// register this plugin instance with the EMMAgent
		mEMMAgent.setEUExEMMInstance(this);

		// widget data
		mCurWData = EngineWDataManager.wWidgetData2Plugin(view
				.getCurrentWidget());
		// The main widget (type 0) takes its app key from the "appkey" string resource after
		// decoding it.
		if (0 == mCurWData.m_wgtType) {
			String appKey = EUExUtil.getString("appkey");
			mCurWData.m_appkey = AppEncryption.decodeStr(appKey);
		}

		if (0 == mCurWData.m_wgtType) {
			mSPName = "saveData";
		} else {
			mSPName = "saveData" + mCurWData.m_appId;
		}
	}

	@Override
	protected boolean clean() {
		return false;
	}
	
	/**
	 * Static hook that reads "enableScreenshot" from the "app" preferences (default true). When it
	 * is false and the context is an Activity, it adds FLAG_SECURE, which blocks screenshots of
	 * that window. The flag is never cleared here.
	 */
	public static void onActivityCreate(Context context) {
		LogUtils.logDebug("onActivityCreate");
		boolean enableScreenShot = SharedPrefUtils.getBoolean(context,
				"app", "enableScreenshot", true);
		LogUtils.logDebug("enableScreenShot:" + enableScreenShot);
		if (!enableScreenShot && context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * Public so that onJsCallback can reach the handler of whichever instance the agent has
	 * registered.
	 */
	public EMMHandler cbHandler;

	/**
	 * Parameters are ignored. It first answers {"status":"ok"} on id 26, which skips the network
	 * check. It then replays the queued callbacks in arrival order on their own handlers, clears
	 * the queue and sets the flag.
	 */
	public void initEMM(String[] params) {
		LogUtils.logDebug("into initEMM");
		
		JSONObject json = new JSONObject();
		try {
			json.put("status", "ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    cbHandler.send2Callback(json.toString(), 26);
		
		LogUtils
				.logDebug("initCbList.size() = " + initCbList.size());
		for (int i = 0; i < initCbList.size(); i++) {
			EMMHandler.CbHandlerInfo info = initCbList.get(i);
			info.mEMMHandler.send2Callback(info.result, info.what);
		}
		initCbList.clear();
		isEMMInit = true;
	}
	
	public void disableCheckAppStatus(String[] params) {
		LogUtils.logDebug("into disableCheckAppStatus");
		mEMMAgent.disableCheckAppStatus();
	}

    /**
     * On platform version 3 the overload without options is always used. Otherwise a single
     * parameter is parsed into login options. The result returns on id 1.
     */
    public void getLoginProperty(String[] params) {
    	LogUtils.logDebug("getLoginProperty");
    	if(EMMAgent.PLATFORM_VERSION != 3){
    		if (1 == params.length){
        		LoginPropertyOptionVO loginOption = EMMDataMgr.parseLoginPropertyInfo(params[0]);
        		mEMMAgent.getLoginProperty(mContext,  mCurWData, cbHandler, loginOption);
        	} else {
        		mEMMAgent.getLoginProperty(mContext,  mCurWData, cbHandler);
        	}
    	}else {
    		mEMMAgent.getLoginProperty(mContext,  mCurWData, cbHandler);
    	}
    }
    
    /**
     * Does nothing without parameters; invalid JSON is only logged, and no callback is sent.
     */
    public void regist(String[] params) {
    	if (params.length > 0) {
    		String registInfo = params[0];
    		LogUtils.logDebug("Regist " + registInfo);
    		try {
				mEMMAgent.regist(mContext, mCurWData, cbHandler, new JSONObject(registInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * The first parameter replaces the shared loginInfoStr, with isFirstLogin set to the string
     * "false". If parsing fails, the previous object is kept and the flag is added to it. The rest
     * of the work depends on the number of parameters: with one it does a plain login. With two, a
     * JSON second parameter means a certificate login and "1" means a grid login, e.g.
     * ["{...}","1"].
     */
    public void login(String[] params) {
    	LogUtils.logDebug("into login");
    	
    	if (0 < params.length) {
    		
    		try {
    			loginInfoStr = new JSONObject(params[0]);
    		} catch(JSONException e) {
    			e.printStackTrace();
    		}
    		try {
    			loginInfoStr.put("isFirstLogin", String.valueOf(false));
    		} catch(JSONException e) {
    			e.printStackTrace();
    		}
    		
    	}
    	if (1 == params.length) {
    		
    		mEMMAgent.login(mContext, mCurWData, cbHandler, loginInfoStr);
    	} else if (2 == params.length) {
    		boolean bJson = true;
    		// Parsing only tests whether the second parameter is JSON; the object itself is
    		// discarded.
    		try {
    			new JSONObject(params[1]);
			} catch (JSONException e) {
				bJson = false;
			}
    		if (bJson){
    			AppCanCertVO cert = EMMDataMgr
    					.parseCertInfoJson(params[1]);
    			mEMMAgent.login(mContext, mCurWData, cbHandler, loginInfoStr, cert);
    		}
    		else if (1 == Integer.parseInt(params[1])){
    			mEMMAgent.loginGrid(mContext, mCurWData, cbHandler, loginInfoStr);
    		}
    	} else if (3 == params.length) {
    		
    	} else {
			// Reached when no parameters are given; login is not attempted.
			LogUtils.logError("login params error, len = " + params.length);
		}
    }
    
    /**
     * The result returns on id 19; without parameters nothing happens.
     */
    public void changePassword(String[] params) {
		if (params.length > 0) {
			String changePasswordInfo = params[0];
			LogUtils.logDebug("changePassword");
			try {
				mEMMAgent.changePassword(mContext, mCurWData, cbHandler,
						new JSONObject(changePasswordInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The result returns on id 4; invalid JSON is only logged.
	 */
	public void ssoLogin(String[] params) {
		if (params.length > 0) {
			String ssoLoginInfo = params[0];
			LogUtils.logDebug("ssoLogin " + ssoLoginInfo);
			try {
				mEMMAgent.ssoLogin(mContext, mCurWData, cbHandler,
						new JSONObject(ssoLoginInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The result returns on id 5; without parameters, or with invalid JSON, no callback is sent.
	 */
	public void bindUserRelation(String[] params) {
		if (params.length > 0) {
			String bindInfo = params[0];
			LogUtils.logDebug("bindUserRelation " + bindInfo);
			try {
				mEMMAgent.bindUserRelation(mContext, mCurWData, cbHandler,
						new JSONObject(bindInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The result returns on id 25, which is delivered as text.
	 */
	public void releaseUserRelation(String[] params) {
		if (params.length > 0) {
			String releaseInfo = params[0];
			LogUtils.logDebug("releaseUserRelation " + releaseInfo);
			try {
				mEMMAgent.releaseUserRelation(mContext, mCurWData, cbHandler,
						new JSONObject(releaseInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Works only on platform version 3; on other versions it does nothing and sends no error
	 * callback.
	 */
	public void validateCode(String[] params) {
		if(EMMAgent.PLATFORM_VERSION == 3){
			if (params.length > 0) {
				String validateInfo = params[0];
				LogUtils.logDebug("validateCode " + validateInfo);
				try {
					mEMMAgent.validateCode(mContext, mCurWData, cbHandler,
							new JSONObject(validateInfo));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void validateBindCode(String[] params) {
		if (params.length > 0) {
			String bindValidateInfo = params[0];
			LogUtils.logDebug("validateBindCode " + bindValidateInfo);
			try {
				mEMMAgent.validateBindCode(mContext, mCurWData, cbHandler,
						new JSONObject(bindValidateInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void boundOtherInfo(String[] params) {
		if (params.length > 0) {
			String otherInfo = params[0];
			LogUtils.logDebug("boundOtherInfo " + otherInfo);
			try {
				mEMMAgent.boundOtherInfo(mContext, mCurWData, cbHandler,
						new JSONObject(otherInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Without parameters, null is passed as the logout info. Any exception, including bad JSON, is
	 * caught and logged.
	 */
	public void logout(String[] params) {
		LogUtils.logDebug("logout");
		try {
			if (params.length > 0) {
				String logoutInfo = params[0];
				LogUtils.logDebug("logout " + logoutInfo);
				mEMMAgent.logout(mContext, mCurWData, cbHandler,
						new JSONObject(logoutInfo));
			} else {
				mEMMAgent.logout(mContext, mCurWData, cbHandler, null);
			}
		} catch(Exception e) {
			LogUtils.oe("logout", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Parameters are ignored; the image result returns on id 14.
	 */
	public void getVerificationImage(String[] params) {
		LogUtils.logDebug("getVerificationImage");

			try {
				mEMMAgent.getVerificationImage(mContext, mCurWData, cbHandler);
			} catch(Exception e) {
				LogUtils.oe("getVerificationImage", e);
				e.printStackTrace();
			}
	}
	
	/**
	 * Platform version 3 only, and only while the view has a browser window. It accepts one or two
	 * parameters (event id, attribute) and silently ignores other counts or an empty id. Other
	 * versions report an error with code 1 through id 30.
	 */
	public void setEvent(String[] parm) {
		LogUtils.logDebug("setEvent");
		if(EMMAgent.PLATFORM_VERSION == 3){
			try {
				if (null == mBrwView.getBrowserWindow()) {
					return;
				}
				String inEventId = null;
				String inAttri = null;
				if (parm.length == 2) {
					inEventId = parm[0];
					inAttri = parm[1];
				}else if(parm.length == 1){
					inEventId = parm[0];
				}else{
					return;
				}
				if(!TextUtils.isEmpty(inEventId)){
					mEMMAgent.setEvent(mCurWData.m_appId, inEventId, inAttri);
				}
			} catch (Exception e) {
				LogUtils.oe("setEvent", e);
				e.printStackTrace();
			}
		}else{
			String errorStr = "not emm3.0 plugin, without method setEvent!";
			LogUtils.logDebugO(errorStr);
			cbHandler.send2Callback(EMMUtils.getErrorCallbakMsg(1, errorStr), 30);
		}
		
	}
	
	/**
	 * Takes one to three parameters, and any missing ones are passed as null. Unlike setEvent, the
	 * id is checked before the window, and a missing window skips the call silently.
	 */
	public void beginEvent(String[] parm) {
		LogUtils.logDebug("beginEvent");
		if(EMMAgent.PLATFORM_VERSION == 3){
			try {
				String inEventId = null;
				String inKeyWord = null;
				String inAttri = null;
				if (parm.length == 3) {
					inEventId = parm[0];
					inKeyWord = parm[1];
					inAttri = parm[2];
				} else if(parm.length == 2){
					inEventId = parm[0];
					inKeyWord = parm[1];
				}else if(parm.length == 1){
					inEventId = parm[0];
				}else{
					return;
				}
				if(TextUtils.isEmpty(inEventId)){
					return;
				}
				if(null != mBrwView.getBrowserWindow()){
					mEMMAgent.beginEvent(mCurWData.m_appId, inEventId,
							inKeyWord, inAttri);
				}
			} catch (Exception e) {
				LogUtils.oe("beginEvent", e);
				e.printStackTrace();
			}
		}else{
			String errorStr = "not emm3.0 plugin, without method beginEvent!";
			LogUtils.logDebugO(errorStr);
			cbHandler.send2Callback(EMMUtils.getErrorCallbakMsg(1, errorStr), 30);
		}
		
	}

	/**
	 * Takes one or two parameters (event id, keyword), following the same checks and error
	 * reporting as beginEvent.
	 */
	public void endEvent(String[] parm) {
		LogUtils.logDebug("endEvent");
		if(EMMAgent.PLATFORM_VERSION == 3){
			try {
				String inEventId = null;
				String inKeyWord = null;
				if(parm.length == 2){
					inEventId = parm[0];
					inKeyWord = parm[1];
				}else if(parm.length == 1){
					inEventId = parm[0];
				}else{
					return;
				}
				if(TextUtils.isEmpty(inEventId)){
					return;
				}
				if(null != mBrwView.getBrowserWindow()){
					mEMMAgent.endEvent(mCurWData.m_appId, inEventId, inKeyWord);
				}
			} catch (Exception e) {
				LogUtils.oe("endEvent", e);
				e.printStackTrace();
			}
		}else{
			String errorStr = "not emm3.0 plugin, without method endEvent!";
			LogUtils.logDebugO(errorStr);
			cbHandler.send2Callback(EMMUtils.getErrorCallbakMsg(1, errorStr), 30);
		}
		
	}

	/**
	 * Reads the stored online parameters synchronously and delivers them on id 10, so an empty
	 * value is not turned into a network error.
	 */
	public void updateParams(String[] parm) {
		LogUtils.logDebug("into updateParams");
		cbHandler.send2Callback(mEMMAgent.getOnlineParams(mContext, mSPName),
				10);
    }

    /**
     * Defaults to the current widget's app id when no parameter is given; the token returns as
     * text on id 11.
     */
    public void getAccessToken(String[] parm) {
    	String appId = null;
		if (parm.length > 0) {
			appId = parm[0];
		}else{
			appId = mCurWData.m_appId;
		}
		cbHandler.send2Callback(mEMMAgent.getAccessToken(mContext, appId),
				11);
    }
    
    /**
     * Removes the token for the given app id, or for the current widget's app id by default; no
     * callback is sent.
     */
    public void removeAccessToken(String[] parm) {
    	String appId = null;
		if (parm.length > 0) {
			appId = parm[0];
		}else{
			appId = mCurWData.m_appId;
		}
    	mEMMAgent.removeAccessToken(mContext, appId);
    }

	/**
	 * Missing keys read as "", which is delivered as-is because ids 12 and 13 skip the network
	 * check.
	 */
	public void getDisablePlugins(String[] parm) {
		cbHandler.send2Callback(SharedPrefUtils.getString(mContext, mSPName,
				"disablePlugins", ""),
				12);
	}

	public void getDisableWindows(String[] parm) {
		cbHandler.send2Callback(SharedPrefUtils.getString(mContext, mSPName,
				"disableWindows", ""),
				13);
	}
	
	/**
	 * Calls jsCallback directly instead of going through the handler; any failure to read the host
	 * yields an empty string.
	 */
	public void getEMMHost(String[] parm) {
		LogUtils.logDebug("into getEMMHost");
		String emmHost = "";
		try {
			emmHost = EMMUtils.getEMMHost(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		jsCallback(CB_getEMMHost, 0, EUExCallback.F_C_TEXT, emmHost);
	}
	
	/**
	 * Stores the host under "emmHost" in the "app" preferences and reinitializes the URLs; a
	 * missing "EMMHost" key stores "".
	 */
	public void setEMMHost (String[] parm) {
		LogUtils.logDebug("into setEMMHost");
		if (parm.length > 0) {
			try {
				JSONObject json = new JSONObject(parm[0]);
				String emmhost = json.optString("EMMHost");
				SharedPrefUtils.putString(mContext, "app",
						"emmHost", emmhost);
				EMMURLMgr.initUrl(emmhost, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void getGridList(String[] params) {
		LogUtils.logDebug("getGridList");
		mEMMAgent.getGridList(mContext, mCurWData, cbHandler);
	}
	
	/**
	 * The first parameter is parsed with Gson into the token request; the result returns on id 32.
	 */
	public void valitionJwtToken(String[] params) {
	    LogUtils.logDebug("valitionJwtToken");
	    mEMMAgent
	    .valitionJwtToken(
	            mContext,
	            mCurWData,
	            cbHandler,DataHelper.gson.fromJson(params[0], ValitionJwtTokenVO.class));
	}

	/**
	 * Stores the bind-device setting for the given app id; no callback is sent.
	 */
	public void setSubWidgetIsBindDevice(String[] params) {
		LogUtils.logDebug("setSubWidgetIsBindDevice");
		SubWidgetBindDeviceVO bindDeviceInfo = DataHelper.gson.fromJson(params[0],
				SubWidgetBindDeviceVO.class);
		EMMUtils.setSubWidgetIsBindDevice(mContext, bindDeviceInfo.appId,
				bindDeviceInfo.isBindDevice);
	}
	
	/**
	 * Builds the info synchronously and delivers it as JSON on id 17.
	 */
	public void getWidgetInfo(String[] parm) {
		LogUtils.logDebug("getWidgetInfo");
		cbHandler.send2Callback(
				mEMMAgent.getWidgetInfo(mContext, mCurWData),
				17);
	}
	
	/**
	 * Delivers the stored report result on id 0, which skips the network check.
	 */
	public void getWidgetReportResult(String[] parm) {
		LogUtils.logDebug("getWidgetReportResult");
		cbHandler.send2Callback(
				mEMMAgent.getWidgetReportResult(mContext, mCurWData),
				0);
	}
	
	public void getSoftToken(String[] parm) {
		LogUtils.logDebug("getSoftToken");
		cbHandler.send2Callback(
				mEMMAgent.getSoftToken(mContext, mCurWData),
				18);
	}
	
	/**
	 * Needs one parameter and otherwise logs and returns without a callback; the handler is passed
	 * along for the result.
	 */
	public void fileEncrypt(String[] params) {
		LogUtils.logDebug("fileEncrypt");
		if (params.length < 1) {
			LogUtils.logError("fileEncrypt paramsError");
			return;
		}
		mEMMAgent.fileEncrypt(mContext, mCurWData, cbHandler, params[0]);
	}

	/**
	 * Needs two parameters, which are passed to the agent in order.
	 */
	public void fileDecrypt(String[] params) {
		LogUtils.logDebug("fileDecrypt");
		if (params.length < 2) {
			LogUtils.logError("fileDecrypt paramsError");
			return;
		}
		mEMMAgent.fileDecrypt(mContext, mCurWData, cbHandler, params[0],
				params[1]);
	}

	/**
	 * Not available on platform version 3, where nothing is sent; otherwise the account returns as
	 * text on id 27.
	 */
	public void getTenantAccount(String[] params) {
		LogUtils.logDebug("getTenantAccount");
		if(EMMAgent.PLATFORM_VERSION != 3){
			cbHandler.send2Callback(
					mEMMAgent.getTenantAccount(mContext),
					27);
		}
	}
	
	/**
	 * Only the main widget (type 0) reports. One parameter is parsed into an EMMAppVO for
	 * widgetStartReport; any other count starts widgetStartup with a null app. Other widget types
	 * do nothing.
	 */
	public void widgetStartReport(String[] params) {
		LogUtils.logDebug("widgetStartReport");
		LogUtils.logDebug("m_wgtType=" + mCurWData.m_wgtType);
		if (0 == mCurWData.m_wgtType) {
			if (1 == params.length) {
				EMMAppVO app = DataHelper.gson.fromJson(params[0],
						EMMAppVO.class);
				mEMMAgent.widgetStartReport(mContext, mCurWData, cbHandler,
						false, app);
			} else {
				mEMMAgent.widgetStartup(mContext, mCurWData, cbHandler, false, null);
			}
		}
	}
	
	public void outputLogFile(String[] params) {
		LogUtils.logDebug("outputLogFile");
		mEMMAgent.outputLogFile(mContext);
	}
	
	/** JS callback function names */
	private static final String CB_getLoginProperty = "uexEMM.cbGetLoginProperty";
	private static final String CB_regist = "uexEMM.cbRegist";
	private static final String CB_login = "uexEMM.cbLogin";
	private static final String CB_ssoLogin = "uexEMM.cbSsoLogin";
    private static final String CB_bindUserRelation = "uexEMM.cbBindUserRelation";
	private static final String CB_releaseUserRelation = "uexEMM.cbReleaseUserRelation";
	private static final String CB_validateCode = "uexEMM.cbValidateCode";
	private static final String CB_boundOtherInfo = "uexEMM.cbBoundOtherInfo";
	private static final String CB_validateBindCode = "uexEMM.cbValidateBindCode";
	private static final String CB_logout = "uexEMM.cbLogout";
	private static final String CB_getAppParams = "uexEMM.cbUpdateParams";
	private static final String CB_getAccessToken = "uexEMM.cbGetAccessToken";
	private static final String CB_getDisablePlugins = "uexEMM.cbGetDisablePlugins";
	private static final String CB_getDisableWindows = "uexEMM.cbGetDisableWindows";
	private static final String CB_getVerificationImage = "uexEMM.cbGetVerificationImage";
	private static final String CB_fileEncrypt = "uexEMM.cbFileEncrypt";
	private static final String CB_fileDecrypt = "uexEMM.cbFileDecrypt";
	private static final String CB_getWidgetInfo = "uexEMM.cbGetWidgetInfo";
	private static final String CB_reportResult = "uexEMM.cbGetWidgetReportResult";
	private static final String CB_getSoftToken = "uexEMM.cbGetSoftToken";
	private static final String CB_changePassword = "uexEMM.cbChangePassword";
	private static final String ON_widgetPatchUpdate = "uexEMM.onWidgetPatchUpdate";
	private static final String ON_StartReportComplete = "uexEMM.onStartReportComplete";
	private static final String ON_appFirstStart = "uexEMM.onAppFirstStart";
	private static final String CB_initEMM = "uexEMM.cbInitEMM";
	private static final String CB_getTenantAccount = "uexEMM.cbGetTenantAccount";
	private static final String CB_getEMMHost = "uexEMM.cbGetEMMHost";
	/**
	 * Sent through callback id 30 by the event methods when the platform version is not 3.
	 */
	private static final String EMM_errorCallback = "uexEMM.onError";
	private static final String CB_getGridList = "uexEMM.cbGetGridList";
	private static final String CB_valitionJwtToken = "uexEMM.cbValitionJwtToken";

	/**
	 * Entry point for results from the agent. It ignores this object and uses the instance
	 * registered with the agent, so delivery always goes through that instance's handler. Before
	 * initEMM it queues the callback; afterwards it delivers at once.
	 */
	public void onJsCallback(int what, String data) {
		LogUtils.logDebug("onJsCallback data:" + data + " what:"
				+ what + " isEMMInit:" + isEMMInit);
		
		EUExEMM instance = EMMAgent.getInstance().getEUExEMMInstance();
		EMMHandler mHandler = instance.cbHandler;
		
		// callbacks arriving before initEMM are queued and replayed there
		if (!isEMMInit) {
			// The inner-class instance is created on the registered handler itself, and that
			// handler is stored again as the delivery target for the replay.
			initCbList.add(mHandler.new CbHandlerInfo(data, what, mHandler));
		} else {
			mHandler.send2Callback(data, what);
		}
	}
}
