package org.sytavik.wbpalmstar.plugin.uexemm.emm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EMMConfigManager;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM.EMMHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.IPLocation;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.FileEncryption;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.Http;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequestHeadVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.HexConverter;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SafetyVerify;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.StringUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMAppVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMConfigVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.LoginPropertyOptionVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.ValitionJwtTokenVO;

public class EMMAgent {

	// 对应的mam平台版本
	public static int PLATFORM_VERSION = 4;

	/**
	 * Only written here, by setEMMPluginConfig, which resets it to 0 on the first initEMM call.
	 */
	public static int UPGRADE_PROGRESS_STYLE = 0;

	// http请求线程
	private static EMMThread sEmmThread = null;

	/**
	 * Set to true when a CA login must first download the user's certificate, and cleared by
	 * loginAfterLoadCert; callers poll it through isLogining().
	 */
	private boolean isLogining = false;

	/**
	 * Cert parameters of a login paused for a certificate download, kept so loginAfterLoadCert can
	 * resume it.
	 */
	private AppCanCertVO mTempCertInfo = null;

	/**
	 * Login JSON of the paused login, replayed by loginAfterLoadCert; it starts as an empty
	 * object.
	 */
	private JSONObject mTempLoginInfo = new JSONObject();

	// 控件参数
	public static EMMWWidgetData s_rootWgt;

	// EMM实例
	private EUExEMM mEMM;

	/**
	 * Stays null until the first initEMM call loads it from the XML config, and it is never
	 * reloaded after that.
	 */
	private static EMMConfigVO mEmmConfig;

	/**
	 * Null until setAppStatus runs; getLoginPropertyOffLine, saveLoginProperty, initApp and
	 * offLineLogin dereference it without a check.
	 */
	private static AppStatusVO mAppStatus;

	/**
	 * 鉴权之类的参数
	 */
	private static Map<String, String> loginPropertyMap = new HashMap<String, String>(1);

	/**
	 * While this is false, every widgetStartup schedules an IP location lookup on the UI thread.
	 */
	private static boolean isGetIpLocation = false;

	/**
	 * Keeps the listener from the first initApp call that finds this field null; later listeners
	 * are dropped.
	 */
	public static StartReportResultListener mStartResultListener;

	/**
	 * 用户证书
	 */
	private String certPath = null;
	/**
	 * Paired with certPath; initApp hands both to EMMHttpURLConnection.setCertificate, so
	 * setClientCertVO must run before initApp to have an effect.
	 */
	private String certPwd = null;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private EMMAgent() {

	}

	/**
	 * Holder idiom: the JVM initializes this nested class once, on the first getInstance call, so
	 * the singleton is built lazily and only once.
	 */
	private static class EMMAgentHandler {
		private static final EMMAgent sInstance = new EMMAgent();
	}

	public static EMMAgent getInstance() {
		return EMMAgentHandler.sInstance;
	}

	/**
	 * The null check makes this run only once per process; later calls, even with another Context,
	 * change nothing. The version statics are reset before the XML config is read.
	 */
	public void initEMM(Context context) {
		if (null == mEmmConfig) {
			setEMMPluginConfig();
			LogUtils.setPackageName(context.getPackageName());
			mEmmConfig = EMMConfigManager.getEMMConfigByXML(context);
		}
	}

	/**
	 * 加载插件UEXMAM的配置数据
	 */
	private void setEMMPluginConfig() {
		// These resets run only on the first initEMM call, so any later change to the statics
		// persists for the rest of the process.
		PLATFORM_VERSION = 4;
		UPGRADE_PROGRESS_STYLE = 0;
	}
	
	/**
	 * Returns null before initEMM has run.
	 */
	public static EMMConfigVO getEMMConfig() {
		return mEmmConfig;
	}

	/**
	 * 设置单项能力的开关
	 * 
	 * @param appStatusVO
	 *            能力开关的结构数据
	 */
	public void setAppStatus(AppStatusVO appStatusVO) {
		// A null argument fails on the next line with a NullPointerException.
		mAppStatus = appStatusVO;
		// Passes the isCheckService switch to Http, so that server certificate checking for all
		// requests follows the current app status.
		Http.setCheckTrustCert(mAppStatus.isCheckService);
	}

	public static AppStatusVO getAppStatus() {
		return mAppStatus;
	}

	/**
	 * 设置插件入口
	 */
	public void setEUExEMMInstance(EUExEMM euExEMM) {
		// Only the first plugin instance is kept, and later calls are ignored.
		if (null == this.mEMM) {
			this.mEMM = euExEMM;
		}
	}

	public EUExEMM getEUExEMMInstance() {
		return this.mEMM;
	}

	/**
	 * Static and true by default; it is read only in initApp to decide whether the signature check
	 * runs. Nothing shown sets it back to true after disableCheckAppStatus.
	 */
	public static boolean checkAppStatus = true;

	/**
	 * 禁止初始化时校验应用签名
	 */
	public void disableCheckAppStatus() {
		checkAppStatus = false;
	}

	/**
	 * 安全传输，设置证书
	 */
	public void setClientCertVO(String certPath, String certPwd) {
		// Only stored here; initApp is what applies them.
		this.certPath = certPath;
		this.certPwd = certPwd;
	}

	/**
	 * 获取登录参数配置
	 */
	public void getLoginProperty(Context context, EMMWWidgetData wData,
			EMMHandler handler, LoginPropertyOptionVO loginPropertyInfo) {
		// When online and offline data is asked for, this answers at once with code 1 from the
		// in-memory cache that saveLoginProperty fills for the current tenant. That value is null
		// if nothing has been cached, and no request is made.
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (loginPropertyInfo.isGetOfflineData) {
				handler.send2Callback(
						loginPropertyMap.get(EMMUtils.getTenantAccount(context)),
						1);
				return;
			}
			getLoginPropertyOnLine(context, wData, handler,
					loginPropertyInfo.jwtKey);
		} else {
			// Without a network the offline path is taken, whatever isGetOfflineData says.
			getLoginPropertyOffLine(context, handler);
		}
	}
	
	/**
	 * 获取登录参数配置
	 */
	public void getLoginProperty(Context context, EMMWWidgetData wData,
			EMMHandler handler) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// Passing an empty jwtKey keeps the request at the default service type.
			getLoginPropertyOnLine(context, wData, handler,"");
		} else {
			getLoginPropertyOffLine(context, handler);
		}
	}

	/**
	 * When offline login is allowed, this returns the last property result stored under the tenant
	 * in the "loginPropertyResult" preferences and adds isOfflineLogin=true. Otherwise it sends
	 * null. Both cases use callback code 1.
	 */
	private void getLoginPropertyOffLine(Context context,
			EMMHandler cbHandler) {
		// 是否允许离线登录，如果允许返回上次的系统参数结果
		if (mAppStatus.isOfflineLogin) {
			String offLineLoginProperty = SharedPrefUtils.getString(context,
					"loginPropertyResult",
					EMMUtils.getTenantAccount(context));
			cbHandler
					.send2Callback(
							StringUtils.putString(offLineLoginProperty,
									"isOfflineLogin", "true"),
							1);
		} else {
			cbHandler.send2Callback(null, 1);
		}
	}

	private void getLoginPropertyOnLine(Context context, EMMWWidgetData wData,
			EMMHandler handler, String jwtKey) {
		// Platform 3 uses a GET thread with no body; other versions POST a JSON body that carries
		// the tenant and app id.
		if (PLATFORM_VERSION == 3) {
			sEmmThread = EMMThread.getGetDataThread(context, handler, wData,
					1);
		} else {
			try {
				String tenantAccount = EMMUtils.getTenantAccount(context);
				// Code 24 goes through the plugin's own cbHandler, not the caller's handler, and
				// no thread is started.
				if (EMMUtils.isAppFirstStart(tenantAccount)) {
					mEMM.cbHandler.send2Callback(null,
							24);
					return;
				}

				JSONObject json = new JSONObject();
				json.put("tenantAccount", tenantAccount);
				json.put("appId", wData.m_appId);
				JSONObject jsonData = EMMDataMgr.putDataToJsonObj(json);
				EMMAppVO emmAppVO = new EMMAppVO();

				// A non-empty jwtKey switches the request to service type 1 and carries the key
				// with it.
				if (!TextUtils.isEmpty(jwtKey)) {
					emmAppVO.serviceType = 1;
					emmAppVO.jwtKey = jwtKey;
				}
				sEmmThread = EMMThread.getPostThread(context, handler, wData,
						1, jsonData, null, emmAppVO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sEmmThread.start();
	}

	/**
	 * 鉴权参数缓存
	 */
	public void saveLoginProperty(Context mContext, String loginProperty) {
		// The memory cache is used only for non-3 platforms, and it is keyed by the tenant
		// account, so each tenant keeps its own latest value.
		if (PLATFORM_VERSION != 3) {
			loginPropertyMap.put(EMMUtils.getTenantAccount(mContext),
					loginProperty);
		}

		// Writes only when offline login is allowed; this is the entry getLoginPropertyOffLine
		// reads back.
		if (mAppStatus.isOfflineLogin) {
			SharedPrefUtils.putString(mContext,
					"loginPropertyResult",
					EMMUtils.getTenantAccount(mContext), loginProperty);
		}
	}

	/**
	 * 注册
	 */
	public void regist(Context context, EMMWWidgetData wData,
			EMMHandler handler, JSONObject registInfo) {
		// For non-3 platforms the caller's JSON is changed in place and then wrapped; on platform
		// 3 it is posted as given. The request code is 2.
		if (PLATFORM_VERSION != 3) {
			try {
				String tenantAccount = EMMUtils.getTenantAccount(context);
				if (EMMUtils.isAppFirstStart(tenantAccount)) {
					mEMM.cbHandler.send2Callback(null,
							24);
					return;
				}

				registInfo.put("tenantAccount", tenantAccount);
				registInfo.put("appId", wData.m_appId);
				registInfo = EMMDataMgr.putDataToJsonObj(registInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sEmmThread = EMMThread.getPostThread(context, handler, wData,
				2, registInfo);
		sEmmThread.start();
	}

	/**
	 * 用户证书
	 */
	public void queryUserCertFile(Context context, EMMWWidgetData wData,
			EMMHandler handler, AppCanCertVO mCertInfo) {
		// The code-12 thread downloads the user certificate; a paused login resumes later through
		// loginAfterLoadCert.
		sEmmThread = EMMThread.getGetCertDataThread(context, handler, wData,
				12, mCertInfo);
		sEmmThread.start();
	}
	
	/**
	 * 初始化EMM账号
	 */
	public void initApp(Context context, EMMWWidgetData wData,
			StartReportResultListener resultListener) {
		if (null == mStartResultListener) {
			mStartResultListener = resultListener;
		}
		// Stores the caller's widget as the root widget; GrayRelease in widgetStartup reads this
		// static later.
		s_rootWgt = wData;
		s_rootWgt.m_appkey = wData.m_appkey;

		LogUtils.logDebugO(wData.m_appId + " " + wData.m_appkey);

		// mainAppId缓存
		SharedPrefUtils.putString(context, "app",
				"appid", s_rootWgt.m_appId);

		// 是否允许向EMM上报启动信息
		if (!mAppStatus.startReport) {
			// With startup reporting off, the method stops after caching the app id, so the client
			// certificate is never set and the main app id is not saved.
			LogUtils.logDebug("EMM off");
			return;
		}

		// 安全验证
		if (checkAppStatus) {
			// Runs only when the global flag is still on and the status asks for a signature
			// check; a failed check returns quietly, before the certificate setup.
			if (mAppStatus.isCheckAppSign && !SafetyVerify.checkAppSign(context)) {
				return;
			}
		}

		// Applies the client certificate stored by setClientCertVO, but only when
		// mAppStatus.isCertificate allows it.
		EMMHttpURLConnection.setCertificate(mAppStatus.isCertificate,
				certPath, certPwd);

		EMMUtils.saveMainAppId(context, s_rootWgt.m_appId);

		if (!mAppStatus.startReport) {
			LogUtils.logDebug("EMM off");
			return;
		}
	}

	/**
	 * 保存租户账号后进行小部件启动上报
	 */
	public void widgetStartReport(Context context, EMMWWidgetData wData,
			EMMHandler handler, boolean isAutoReport, EMMAppVO appInfo){
		// On non-3 platforms the tenant account must come in appInfo: an empty one sends code 24
		// to the caller's handler, and a present one is saved before the startup report. Platform
		// 3 skips this step.
		if (PLATFORM_VERSION != 3) {
			String tenantAccount = appInfo.tenantAccount;
			LogUtils.logDebug("tenantAccount:" + tenantAccount);
			if (TextUtils.isEmpty(tenantAccount)) {
				handler.send2Callback(null, 24);
				return;
			} else {
				EMMUtils.saveTenantAccount(context, appInfo.tenantAccount, false);
			}
		}
		widgetStartup(context, wData, handler, isAutoReport, appInfo);
	}
	
	/**
	 * 小部件启动上报
	 */
	public void widgetStartup(final Context context, final EMMWWidgetData wData,
			EMMHandler handler, boolean isAutoReport, EMMAppVO appInfo) {
		// The context is cast to Activity, so it must be one; the lookup runs on the UI thread
		// while the report thread starts right away.
		if (!isGetIpLocation) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IPLocation.getIPLocation(context, wData.m_appId);
				}
			});
		}

		// Request code 0. GrayRelease uses s_rootWgt from initApp, not the wData passed here.
		sEmmThread = EMMThread.widgetStartupThread(context, handler, wData,
				0, isAutoReport, appInfo);
		sEmmThread.start();

		//灰度发布获取版本信息接口
		GrayRelease.checkGrayReleaseNewVersion(context, s_rootWgt);
	}

	/**
	 * 登录
	 */
	public void login(Context context, EMMWWidgetData wData,
			EMMHandler handler, JSONObject loginInfo) {
		// The default login uses service type 0, a normal login.
		login(context, wData, handler, loginInfo, 0);
	}

	/**
	 * 登录
	 */
	public void login(Context context, EMMWWidgetData wData,
			EMMHandler handler, JSONObject loginInfo, int serviceType) {
		// Online, the login goes on with a fresh AppCanCertVO; offline, it falls back to the
		// cached result, and serviceType is not used.
		if (NetworkUtils.isNetworkAvailable(context)) {
			AppCanCertVO certInfo = new AppCanCertVO();
			login(context, wData, handler, certInfo, loginInfo, serviceType);
		} else {
			offLineLogin(context, handler, loginInfo);
		}
	}

	/**
	 * 登录
	 */
	public void loginGrid(Context context, EMMWWidgetData wData,
			EMMHandler handler, JSONObject loginInfo) {
		// Service type 1 makes the main login read jwtKey from loginInfo to fetch a platform jwt
		// token.
		login(context, wData, handler, loginInfo,
				1);
	}

	/**
	 * 安全域登录
	 */
	public void login(Context context, EMMWWidgetData wData,
			EMMHandler handler, JSONObject loginInfo, AppCanCertVO certInfo) {
		// For a CA login, a loginName is required. If no local certificate exists for that name,
		// the state is saved, the certificate is downloaded and the method returns. Otherwise the
		// cert path is set and registered with the connection before the login continues.
		String loginName = null;
		boolean flg = true;
		try {
			loginName = loginInfo.optString("loginName");
			if (certInfo.isCaAuth) {
				if (TextUtils.isEmpty(loginName)) {
					// Thrown only to reach the shared failure branch below.
					throw new Exception("Wrong Cert Params");
				} else {
					certInfo.userName = loginName;
					// 证书参数
					String path = EMMUtils.getCertPathByLoginName(context,
							loginName);
					if (TextUtils.isEmpty(path)) {
						isLogining = true;
						mTempCertInfo = certInfo;
						mTempLoginInfo = loginInfo;
						queryUserCertFile(context, wData, handler, certInfo);
						return;
					}
					certInfo.certPath = path;

					EMMHttpURLConnection.setAppCanCertificate(certInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.oe("login", e);
			flg = false;
			try {
				// The failure fields are written into the caller's own loginInfo, which is then
				// sent as the code-3 callback.
				loginInfo.put("status", "fail");
				loginInfo.put("info", EUExUtil.getString("plugin_uexemm_parm_error"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		LogUtils.logDebug("Login " + loginInfo);

		if (flg) {
			login(context, wData, handler, certInfo, loginInfo);
		} else {
			handler.send2Callback(loginInfo.toString(),
					3);
		}
	}

	public void loginAfterLoadCert(Context context, EMMWWidgetData wData,
			EMMHandler handler, String certPath) {
		// Clears the flag first, then registers the saved cert VO and replays the paused login
		// with the saved JSON.
		isLogining = false;

		EMMHttpURLConnection.setAppCanCertificate(mTempCertInfo);
		login(context, wData, handler, mTempCertInfo, mTempLoginInfo);
	}

	public boolean isLogining() {
		return isLogining;
	}

	/**
	 * 离线登录
	 */
	private void offLineLogin(Context context, EMMHandler cbHandler, JSONObject loginInfo) {
		LogUtils.logDebug("into offLineLogin");
		if (mAppStatus.isOfflineLogin) {
			// 允许离线登录
			loginInfo.remove("isFirstLogin");

			String domainName = loginInfo.optString("domainName");

			// 获取上次登录的用户信息
			String offLineLoginInfo = SharedPrefUtils.getString(context,
					"loginInfo", domainName);

			String loginResult = "";

			// On a match, the stored result under "loginResult" is decoded from hex and decrypted;
			// on a mismatch, a fail JSON is built instead. Both are sent with code 3.
			if (MD5Encryption.getMD5Code(loginInfo.toString()).equals(	offLineLoginInfo)) {
				// 获取上次登录成功的登录结果
				String loginResultRC4 = SharedPrefUtils.getString(context,
						"loginResult", domainName);

				// 解密
				byte[] loginResultBytes = HexConverter.hexStringToBinary(loginResultRC4);

				// The decrypted text is marked with isOfflineLogin=true before it is returned.
				loginResult = new String(RC4Encryption.os_decrypt(
						loginResultBytes, loginResultBytes.length,
						"RC4_KEY_PLACEHOLDER"));

				// 在登录结果中追加离线登录
				loginResult = StringUtils.putString(loginResult,
						"isOfflineLogin", "true");
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("status", "fail");
					json.put("info",
							EUExUtil.getString("plugin_uexemm_offline_login_error"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loginResult = json.toString();
			}
			cbHandler.send2Callback(loginResult, 3);
		} else {
			// When offline login is disabled, the callback receives null with code 3.
			cbHandler.send2Callback(null, 3);
		}
	}

	private void login(Context context, EMMWWidgetData wData,
			EMMHandler handler, AppCanCertVO mCertInfo, JSONObject loginJson) {
		// Logins that go through a certificate always use service type 0.
		login(context, wData, handler, mCertInfo, loginJson, 0);
	}

	/**
	 * 登录主过程。
	 * @param mCertInfo 证书参数
	 * @param loginJson 登录对应的参数
	 * @param serviceType 登录类型。0：普通登录；1：获取平台jwt_token
	 */
	private void login(Context context, EMMWWidgetData wData,
			EMMHandler handler, AppCanCertVO mCertInfo, JSONObject loginJson, int serviceType) {
		EMMAppVO emmAppVO = new EMMAppVO();
		// Only service type 1 carries a jwtKey; other types leave the EMMAppVO at its defaults.
		if (1 == serviceType) {
			emmAppVO.serviceType = serviceType;
			emmAppVO.jwtKey = loginJson.optString("jwtKey");
		}
		// For non-3 platforms the tenant, softToken and appId are added to the login JSON in place
		// before wrapping; with no saved tenant, the plugin handler gets code 24. The request code
		// is 3.
		if (PLATFORM_VERSION != 3) {
			String tenantAccount = EMMUtils.getTenantAccount(context);
			if (EMMUtils.isAppFirstStart(tenantAccount)) {
				mEMM.cbHandler.send2Callback(null,
						24);
				return;
			}

			try {
				loginJson.put("tenantAccount", tenantAccount);
				loginJson.put("softToken",
						EMMTokenUtils.getSoftToken(context, wData));
				loginJson.put("appId", wData.m_appId);
				loginJson = EMMDataMgr.putDataToJsonObj(loginJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sEmmThread = EMMThread.getPostThread(context, handler, wData,
				3, loginJson, mCertInfo, emmAppVO);
		sEmmThread.start();
	}

	/**
	 * 修改密码
	 */
	public void changePassword(Context context, EMMWWidgetData wData,
			EMMHandler handler, JSONObject changePwdJson) {
		JSONObject json = null;
		JSONObject jsonData = null;
		// Non-3 platforms add the accessToken of this app id and the softToken; platform 3 posts
		// the caller's JSON unchanged. The request code is 11.
		if (PLATFORM_VERSION != 3) {
			try {
				changePwdJson.put("accessToken", EMMTokenUtils.getAccessTokenByAppId(context, wData.m_appId));
				changePwdJson.put("softToken", EMMTokenUtils.getSoftToken(context, wData));
				jsonData = EMMDataMgr.putDataToJsonObj(changePwdJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			jsonData = changePwdJson;
		}
		sEmmThread = EMMThread.getPostThread(context, handler, wData,
				11, jsonData);
		sEmmThread.start();
	}

	/**
	 * 单点登录
	 */
	public void ssoLogin(Context context, EMMWWidgetData wData,
			EMMHandler handler, JSONObject ssoLoginJson) {
		// On non-3 platforms a softToken is added and the body is wrapped. The request code is 4.
		if (PLATFORM_VERSION != 3) {
			try {
				ssoLoginJson.put("softToken",
						EMMTokenUtils.getSoftToken(context, wData));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ssoLoginJson = EMMDataMgr.putDataToJsonObj(ssoLoginJson);
		}
		sEmmThread = EMMThread.getPostThread(context, handler, wData,
				4, ssoLoginJson);
		sEmmThread.start();
	}

	/**
	 * 绑定用户关系
	 */
	public void bindUserRelation(Context context, EMMWWidgetData wData,
			EMMHandler handler, JSONObject bindUser) {
		// Same enrichment as ssoLogin, with request code 5.
		if (PLATFORM_VERSION != 3) {
			try {
				bindUser.put("softToken",
						EMMTokenUtils.getSoftToken(context, wData));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bindUser = EMMDataMgr.putDataToJsonObj(bindUser);
		}
		sEmmThread = EMMThread.getPostThread(context, handler, wData,
				5, bindUser);
		sEmmThread.start();
	}

	/**
	 * 解除用户绑定关系
	 */
	public void releaseUserRelation(Context context, EMMWWidgetData wData,
			EMMHandler handler, JSONObject releaseJson) {
		// Same enrichment, with request code 13.
		if (PLATFORM_VERSION != 3) {
			try {
				releaseJson.put("softToken",
						EMMTokenUtils.getSoftToken(context, wData));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			releaseJson = EMMDataMgr.putDataToJsonObj(releaseJson);
		}
		sEmmThread = EMMThread.getPostThread(context, handler, wData,
				13, releaseJson);
		sEmmThread.start();
	}

	/**
	 * 验证邀请码
	 */
	public void validateCode(Context context, EMMWWidgetData wData,
			EMMHandler handler, JSONObject validateInfo) {
		// Posted exactly as given, with no token or tenant data. The request code is 6.
		sEmmThread = EMMThread.getPostThread(context, handler, wData,
				6, validateInfo);
		sEmmThread.start();
	}

	/**
	 * 验证绑定码
	 */
	public void validateBindCode(Context context, EMMWWidgetData wData, EMMHandler handler, JSONObject bindValidateInfo) {
		// Posted as given, with request code 8.
		sEmmThread = EMMThread.getPostThread(context, handler, wData, 8, bindValidateInfo);
		sEmmThread.start();
	}

	/**
	 * 绑定其他应用
	 */
	public void boundOtherInfo(Context context, EMMWWidgetData wData,
			EMMHandler handler, JSONObject otherInfo) {

		// Posted as given, with request code 7.
		sEmmThread = EMMThread.getPostThread(context, handler, wData,
				7, otherInfo);
		sEmmThread.start();
	}

	/**
	 * 退出登录
	 */
	public void logout(Context context, EMMWWidgetData wData,
			EMMHandler handler, JSONObject logoutInfo) {
		try {
			// A null logoutInfo is replaced by a new body that holds only this app's accessToken;
			// non-3 platforms then add a softToken. The request code is 9.
			if (null == logoutInfo) {
				logoutInfo = new JSONObject();
				logoutInfo.put("accessToken", EMMTokenUtils.getAccessTokenByAppId(context, wData.m_appId));
			}
			if (PLATFORM_VERSION != 3) {
				logoutInfo.put("softToken", EMMTokenUtils.getSoftToken(context, wData));
				logoutInfo = EMMDataMgr.putDataToJsonObj(logoutInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sEmmThread = EMMThread.getPostThread(context, handler, wData, 9, logoutInfo);
		sEmmThread.start();
	}

	/**
	 * 获取验证码
	 */
	public void getVerificationImage(Context context, EMMWWidgetData wData, EMMHandler handler) {
		JSONObject json = null;
		JSONObject jsonData = null;

		// On platform 3 the body stays null; other platforms send only the wrapped softToken. The
		// request code is 10.
		if (PLATFORM_VERSION != 3) {
			try {
				json = new JSONObject();
				json.put("softToken", EMMTokenUtils.getSoftToken(context, wData));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonData = EMMDataMgr.putDataToJsonObj(json);
		}
		sEmmThread = EMMThread.getPostThread(context, handler, wData, 10, jsonData);
		sEmmThread.start();
	}

	/**
	 * 事件统计
	 */
	public void setEvent(String appId, String inEventID, String inAttri) {
		// These event methods pass straight to AnalyticsAgent and keep no state here.
		AnalyticsAgent.setEvent(appId, inEventID, inAttri);
	}

	public void beginEvent(String appId, String inEventID, String inKey, String inAttri){
		AnalyticsAgent.beginEvent(appId, inEventID, inKey, inAttri);
	}

	public void endEvent(String appId, String inEventID, String inKey){
		AnalyticsAgent.endEvent(appId, inEventID, inKey);
	}

	/**
	 * 获取key为appParam的在线参数value
	 */
	public String getOnlineParams(Context context, String mSPName) {
		// Reads from the preferences file named by the caller and returns "" when the key is
		// absent.
		return SharedPrefUtils.getString(context, mSPName, "appParam", "");
	}

	/**
	 * 获取AccessToken
	 */
	public String getAccessToken(Context context, String appId) {
		return EMMTokenUtils.getAccessTokenByAppId(context, appId);
	}

	/**
	 * 移除AccessToken
	 */
	public void removeAccessToken(Context context, String appId) {
		EMMTokenUtils.removeAccessTokenByAppId(context, appId);
	}

	/**
	 * 获取被禁插件列表
	 */
	public void getDisablePlugins(Context context, EMMHandler handler, String mSPName) {
		// Answered at once from preferences with code 12, using "" when nothing is stored.
		handler.send2Callback(SharedPrefUtils.getString(context, mSPName, "disablePlugins", ""), 12);
	}

	/**
	 * 获取被禁窗口列表
	 */
	public void getDisableWindows(Context context, EMMHandler handler, String mSPName) {
		// Answered at once from preferences with code 13, using "" when nothing is stored.
		handler.send2Callback(SharedPrefUtils.getString(context, mSPName, "disableWindows", ""), 13);
	}

	/**
	 * 获取当前widget信息
	 */
	public String getWidgetInfo(Context context, EMMWWidgetData mCurWData) {
		String widgetInfo = "";
		try {
			// Builds an object with the keys appId, channelCode, version and appKey; if
			// JSONStringer throws, "" is returned.
			widgetInfo = new JSONStringer().object()
							.key("appId").value(mCurWData.m_appId)
							.key("channelCode").value(mCurWData.m_channelCode)
							.key("version").value(mCurWData.m_ver)
							.key("appKey").value(mCurWData.m_appkey)
						 .endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return widgetInfo;
	}

	/**
	 * 获取接入上报的结果
	 */
	public String getWidgetReportResult(Context context, EMMWWidgetData mCurWData) {
		return EMMUtils.getWidgetReportResult(context, mCurWData);
	}

	/**
	 * 获取当前用户的soft token
	 */
	public String getSoftToken(Context context, EMMWWidgetData mCurWData) {
		return EMMTokenUtils.getSoftToken(context, mCurWData);
	}

	/**
	 * 加密文件
	 */
	public void fileEncrypt(final Context context, final EMMWWidgetData mCurWData, final EMMHandler handler, final String path) {
		// The work runs off the main thread, and the callback with code 15 is sent from the worker
		// thread. The result is the encrypted file's absolute path on success, and "" on a bad
		// path or a failure.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... parm) {
				String newPath = EMMDataMgr.parsePath(context, mCurWData, path);
				if (TextUtils.isEmpty(newPath)) {
					LogUtils.logDebugO("fileEncrypt: path--> " + newPath + " <--format error");
					handler.send2Callback("", 15);
					return null;
				}
				File file = new File(newPath);
				boolean isSuccess = FileEncryption.encryptFile(file);

				handler.send2Callback( isSuccess ? file.getAbsolutePath() : "", 15);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {

			}
		}.execute();
	}

	/**
	 * 解密文件
	 */
	public void fileDecrypt(final Context context, final EMMWWidgetData mCurWData, final EMMHandler handler, final String srcPath, final String dstPath) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... parm) {
				// Both raw paths are checked before parsing, and then both parsed paths are
				// checked; either failure sends "" with code 16.
				if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
					LogUtils.logDebugO("fileDecrypt: srcPath--> " + srcPath
							+ " <--  dstPath--> " + dstPath + " <--path params error");
					handler.send2Callback("", 16);
					return null;
				}
				String srcPathParse = EMMDataMgr.parsePath(context, mCurWData, srcPath);
				String dstPathParse = EMMDataMgr.parsePath(context, mCurWData, dstPath);
				if (TextUtils.isEmpty(srcPathParse) || TextUtils.isEmpty(dstPathParse)) {
					LogUtils.logDebugO("fileDecrypt: srcPath--> " + srcPathParse + " <--  dstPath--> "
							+ dstPathParse + " <--format error");
					handler.send2Callback("", 16);
					return null;
				}
				File srcFile = new File(srcPathParse);
				File dstFile = new File(dstPathParse);
				boolean isSuccess = false;
				// The same path decrypts in place; different paths decrypt the source into the
				// destination. On success the destination path is returned.
				if (srcPathParse.equals(dstPathParse)) {
					isSuccess = FileEncryption.decryptFile(srcFile);
				} else {
					isSuccess = FileEncryption.decryptFileInCoverly(srcFile, dstFile);
				}

				handler.send2Callback(isSuccess ? dstFile.getAbsolutePath() : "", 16);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {

			}
		}.execute();
	}

	/**
	 * 获取租户ID
	 */
	public String getTenantAccount(Context mContext) {
		return EMMUtils.getTenantAccount(mContext);
	}

	/**
	 * 日志输出到文件
	 */
	public void outputLogFile(Context context) {
		LogUtils.outputLogcatInfo(context);
	}

	/**
	 * 获取应用网格列表
	 */
	public void getGridList(Context context, EMMWWidgetData wData,
			EMMHandler handler) {
		// Request code 14, sent as a GET with no body.
		sEmmThread = EMMThread.getGetDataThread(context, handler, wData,
				14);
		sEmmThread.start();
	}

	/**
	 * 保存网格列表数据
	 */
	public void saveGridListInfo(Context mContext, String gridListInfo) {
		EMMDataMgr.saveGridListInfo(mContext, gridListInfo);
	}

	/**
	 * 校验平台jwt_token
	 */
	public void valitionJwtToken(Context context, EMMWWidgetData wData,
			EMMHandler handler, ValitionJwtTokenVO valitionJwtTokenVO) {
		// The body holds the jwtToken and appId, and userId and jwtkey go in a request head VO.
		// The request code is 15.
		try {
			JSONObject json = new JSONObject();
			json.put("jwtToken", valitionJwtTokenVO.jwtToken);
			json.put("appId", wData.m_appId);

			sEmmThread = EMMThread.getPostThread(context, handler, wData,
					15, json,
					new HttpRequestHeadVO(valitionJwtTokenVO.userId,
							valitionJwtTokenVO.jwtkey));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sEmmThread.start();
	}

	/**
	 * 结束当前的请求线程
	 */
	public void clear() {
		// Only the latest request thread is referenced, so earlier threads that are still running
		// are not stopped. finish runs before interrupt, and the reference is then dropped.
		if (null != sEmmThread) {
			try {
				sEmmThread.finish();
				sEmmThread.interrupt();
				sEmmThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 移动应用管理平台插件主动关闭自己的舞台
	 * @param inResultInfo
	 */
	public void finishWidget(String inResultInfo, String appId) {
		// Passes to the plugin instance with false as its last flag, so setEUExEMMInstance must
		// have run first.
		this.mEMM.finishWidget(inResultInfo, appId, false);
	}
}
