/*
 * Serves as the plugin's entry point for EMM server requests. initialWithAppKey stores the root
 * widget and turns a comma-separated status string, decrypted from app resources, into static
 * feature switches. It then sets up the HTTP client's client-certificate mode. Each request method
 * turns its JSON argument into name-value pairs, builds an EMMThread tagged with a numeric request
 * code, stores it in the shared sEmmThread field and starts it, and results come back through the
 * given EMMHandler. The switches and root widget are static, so every caller sees the values the
 * last decode produced.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.EUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpClient;
import org.sytavik.wbpalmstar.plugin.uexemm.struct.AppCanCertInfo;
import org.sytavik.wbpalmstar.plugin.uexemm.struct.DomainInfo;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.AppCanSPreferences;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMConsts;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataParser;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.HexConverter;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.NetworkUtils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EMMAgent implements EMMConsts {
	private static final boolean DEBUG = true;
	/**
	 * Assigned in initialWithAppKey, which also overwrites this widget's m_appkey with the key
	 * passed in.
	 */
	public static WWidgetData s_rootWgt;
	/**
	 * Holds only the most recently started request thread; each request method replaces it, and
	 * clear stops whichever thread it holds at that moment.
	 */
	static EMMThread sEmmThread = null;
	private static EMMAgent sAgent = null;
	
	/**
	 * checkAppStatus only moves these switches away from their defaults (true to false, or false
	 * to true), never back, so a later decode cannot re-enable a switch an earlier one turned off.
	 */
	public static boolean mam = true;
	public static boolean startReport = true;
	public static boolean widgetStatus = true;
	public static boolean widgetPush = true;
	public static boolean widgetParam = true;
	public static boolean widgetUpdate = true;
	public static boolean widgetAnalytics = true;
	public static boolean checkRoot = false;
	public static boolean isCertificate = false;
	public static boolean isUpdateWidget = false;
	public static boolean isCheckAppSign = false;
	/**
	 * Stays null, not false, unless the status list marks offline login as supported.
	 */
	public static Boolean isSupportOffLineLogin = null;
	
	/**
	 * Created on the first call and returned on every later call.
	 */
	public static EMMAgent getInstance(){
		if(null == sAgent){
			sAgent = new EMMAgent();
		}
		
		return sAgent;
	}

	/**
	 * 设置RootWgt并初始化EMM配置
	 * @param inAppKey
	 * @param wData
	 */
	public void initialWithAppKey(String inAppKey, WWidgetData wData, Context inActivity) {
		s_rootWgt = wData;
		s_rootWgt.m_appkey = inAppKey;
		LogUtils.o(wData.m_appId + " " + wData.m_appkey);
		// The decode must run before the startReport test because it is what can clear
		// startReport; when it is cleared, certificate setup and saving the app id are both
		// skipped.
		checkAppStatus(inActivity, wData.m_appId);
		if(!startReport){
			LogUtils.i("EMM", "EMM off");
			return;
		}
		
		if(isCertificate){
			String cPath = null;
			if(isUpdateWidget){
				// With isUpdateWidget set, an app whose files dir is /data/x/files gets
				// /data/x/files/widget/wgtRes/clientCertificate.p12; otherwise the copy bundled in
				// assets is used.
				cPath = inActivity.getFilesDir().getPath() + "/" + "widget/wgtRes/clientCertificate.p12";
			} else{
				cPath = "file:///android_asset/widget/wgtRes/clientCertificate.p12";
			}
			EMMHttpClient.setCertificate(isCertificate, EUtil.getCertificatePsw(inActivity,s_rootWgt.m_appId), cPath,inActivity);
		}else{
			// Turns certificate mode off, passing null for the password, path and context.
			EMMHttpClient.setCertificate(isCertificate, null, null,null);
		}
		// Saves the app id under key "appid" in the "app" preferences, only on the
		// reporting-enabled path.
		AppCanSPreferences.putString(inActivity, "app", "appid", s_rootWgt.m_appId);
	}
	
	private static void checkAppStatus(Context inActivity, String appId){
		try{
			String appstatus = ResoureFinder.getInstance().getString(inActivity, "appstatus");
			
			// The resource text is hex; its bytes are RC4-decrypted with appId as the key, so the
			// same resource yields different text under another appId.
			byte[] appstatusToByte = HexConverter.HexStringToBinary(appstatus);
			String appstatusDecrypt = new String(RC4Encryption.os_decrypt(appstatusToByte, appstatusToByte.length, appId));
			
			// Example: fields "1,1,0,1,1,1,1,0,1,0,0,0,0,1,1" keep reporting on, clear
			// widgetUpdate (index 2), and set isCertificate (8), isCheckAppSign (13) and offline
			// login (14).
			String[] appstatuss = appstatusDecrypt.split(",");
			
			if(null == appstatuss || appstatuss.length == 0)
				return;
			
			// A first field of "0" turns reporting off and returns before any other field is read.
			if("0".equals(appstatuss[0])){
				startReport = false;
				return;
			}
			//判定具体各个平台开关
			if("0".equals(appstatuss[1])){
				// Indices 1 to 6 can only switch features off; indices 7, 8, 9, 13 and 14 can only
				// switch them on.
				widgetStatus = false;
			}
			if("0".equals(appstatuss[2])){
				widgetUpdate = false;
			}
			if("0".equals(appstatuss[3])){
				widgetParam = false;
			}
			if("0".equals(appstatuss[4])){
				widgetPush = false;
			}
			if("0".equals(appstatuss[5])){
				widgetAnalytics = false;
			}
			
			//MAM 开关
			if("0".equals(appstatuss[6])){
				mam = false;
			}
			
			//root 检测
			if("1".equals(appstatuss[7])){
				checkRoot = true;
			}
			//证书双向检测
			if("1".equals(appstatuss[8])){
				isCertificate = true;
			}
			//updateWidget为true时，更新wgtRes目录下的证书路径
			if("1".equals(appstatuss[9])){
				isUpdateWidget = true;
			}
			//是否对应用打包签名校验
            if("1".equals(appstatuss[13])){
            	isCheckAppSign = true;
            }
            //应用是否支持离线登录
            if("1".equals(appstatuss[14])){
            	isSupportOffLineLogin = true;
            }
			
			
		}catch (Exception e){
			// Any failure, including an index past the end of a shorter list, ends up here; for a
			// 9-field list, the switches up to index 8 keep their new values and the rest stay as
			// they were.
			LogUtils.oe("checkAppStatus",e);
		}
	}
	
	public Boolean getIsSupportOffLineLogin(Context inActivity, String appId){
		// Re-runs the whole decode, so this call can also change the other static switches, not
		// just return the offline flag.
		checkAppStatus(inActivity, appId);
		return isSupportOffLineLogin;
	}

	/**
	 * 获取登录属性
	 * @param wData
	 * @param context
	 */
	public void getLoginProperty(WWidgetData wData, EUExEMM.EMMHandler handler, Context context){		
		// Request codes tell EMMThread which call to make: 1 login property, 2 register, 3 login,
		// 4 SSO, 5 bind, 6 validate, 7 other info, 8 bind validate, 9 logout, 10 verification
		// image, 11 password change, 12 certificate.
		sEmmThread = EMMThread.getGetDataThread(context, handler, wData, 1);
		sEmmThread.start();
	}

	
	/**
	 * 注册
	 * @param registInfo
	 * @param wData
	 * @param context
	 */
	public  void regist(String registInfo, WWidgetData wData, EUExEMM.EMMHandler handler, Context context){
		List<NameValuePair> nameValuePairs = EMMDataParser.parseJson2NameValuePairs(registInfo);
		// Assigning a new thread here does not stop the one held before; only the newest stays
		// reachable for clear.
		sEmmThread = EMMThread.getPostNameValuePairsThread(context, handler, wData, 2, nameValuePairs);
		sEmmThread.start();
	}
	/**
	 * 获取证书
	 * */
	public void queryUserCertFile(WWidgetData wData, EUExEMM.EMMHandler handler, Context context, AppCanCertInfo mCertInfo){
		sEmmThread = EMMThread.getGetCertDataThread(context, handler, wData, 12, mCertInfo);
		sEmmThread.start();
	}
	/**
	 * 登录
	 * @param loginInfo
	 * @param wData
	 * @param context
	 */
	public  void login(String loginInfo, WWidgetData wData, EUExEMM.EMMHandler handler, Context context, AppCanCertInfo mCertInfo){
		List<NameValuePair> nameValuePairs = EMMDataParser.parseJson2NameValuePairs(loginInfo);
		// Of these POST requests, login is the only one that also carries certificate info.
		sEmmThread = EMMThread.getPostNameValuePairsWithCertThread(context, handler, wData, 3, nameValuePairs, mCertInfo);
		sEmmThread.start();
	}
 
	/**
	 * 修改密码
	 * @param changePasswordInfo
	 * @param wData
	 * @param context
	 */
	public  void changePassword(String changePasswordInfo, WWidgetData wData, EUExEMM.EMMHandler handler, Context context){
		List<NameValuePair> nameValuePairs = EMMDataParser.parseJson2NameValuePairs(changePasswordInfo);
		sEmmThread = EMMThread.getPostNameValuePairsThread(context, handler, wData, 11, nameValuePairs);
		sEmmThread.start();
	}
	
	/**
	 * 单点登录
	 * @param ssoLoginInfo
	 * @param wData
	 * @param context
	 */
	public  void ssoLogin(String ssoLoginInfo, WWidgetData wData, EUExEMM.EMMHandler handler, Context context){
		List<NameValuePair> nameValuePairs = EMMDataParser.parseJson2NameValuePairs(ssoLoginInfo);
		sEmmThread = EMMThread.getPostNameValuePairsThread(context, handler, wData, 4, nameValuePairs);
		sEmmThread.start();
	}

	/**
	 * 绑定用户关系
	 * @param bindInfo
	 * @param wData
	 * @param context
	 */
	public  void bindUserRelation(String bindInfo, WWidgetData wData, EUExEMM.EMMHandler handler, Context context){
		List<NameValuePair> nameValuePairs = EMMDataParser.parseJson2NameValuePairs(bindInfo);
		sEmmThread = EMMThread.getPostNameValuePairsThread(context, handler, wData, 5, nameValuePairs);
		sEmmThread.start();
	}
	
	/**
	 * 验证验证码
	 * @param validateInfo
	 * @param wData
	 * @param context
	 */
	public  void validateCode(String validateInfo, WWidgetData wData, EUExEMM.EMMHandler handler, Context context){
		List<NameValuePair> nameValuePairs = EMMDataParser.parseJson2NameValuePairs(validateInfo);
		sEmmThread = EMMThread.getPostNameValuePairsThread(context, handler, wData, 6, nameValuePairs);
		sEmmThread.start();
	}
	
	/**
	 * 验证绑定验证码信息
	 * @param bindValidateInfo
	 * @param wData
	 * @param context
	 */
	public  void validateBindCode(String bindValidateInfo, WWidgetData wData, EUExEMM.EMMHandler handler, Context context){
		List<NameValuePair> nameValuePairs = EMMDataParser.parseJson2NameValuePairs(bindValidateInfo);
		sEmmThread = EMMThread.getPostNameValuePairsThread(context, handler, wData, 8, nameValuePairs);
		sEmmThread.start();
	}
	
	/**
	 * 绑定其他信息
	 * @param otherInfo
	 * @param wData
	 * @param context
	 */
	public  void boundOtherInfo(String otherInfo, WWidgetData wData, EUExEMM.EMMHandler handler, Context context){
		List<NameValuePair> nameValuePairs = EMMDataParser.parseJson2NameValuePairs(otherInfo);
		sEmmThread = EMMThread.getPostNameValuePairsThread(context, handler, wData, 7, nameValuePairs);
		sEmmThread.start();
	}
	/**
	 * 注销
	 * @param logoutInfo
	 * @param wData
	 * @param context
	 */

	public void logout(String logoutInfo, WWidgetData wData, EUExEMM.EMMHandler handler, Context context){
		List<NameValuePair> nameValuePairs = null;
		
		// With no logout JSON, the request body is a single accessToken pair looked up for this
		// widget.
		if (logoutInfo != null) {
			nameValuePairs = EMMDataParser.parseJson2NameValuePairs(logoutInfo);
		} else {
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("accessToken", EMMTokenUtils.getAccessTokenByAppId(null, wData, context)));
		} 
		
		sEmmThread = EMMThread.getPostNameValuePairsThread(context, handler, wData, 9, nameValuePairs);
		sEmmThread.start();
	}
	
	/**获取验证码图片
	 * @param wData
	 * @param context
	 */
	public void getVerificationImage(WWidgetData wData, EUExEMM.EMMHandler handler, Context context){
		sEmmThread = EMMThread.getGetDataThread(context, handler, wData, 10);
		sEmmThread.start(); 
	}
	
	/**
	 * 根据域名查找对应的域ID，找不到时返回null
	 * @param domainName
	 * @param domainInfoList
	 */
	public String getDomainIdFromDomainName(String domainName, List<DomainInfo> domainInfoList){
		String domainId = null;
		if(domainInfoList == null){
			return domainId;
		}
		// Returns the first matching entry's id; an empty or null domainName never matches, so the
		// result is then null.
		for(int i = 0; i < domainInfoList.size(); i++){
			DomainInfo domainInfo = domainInfoList.get(i);
			if(!TextUtils.isEmpty(domainName) && domainName.equals(domainInfo.getDomainName())){
				domainId = domainInfo.getDomainId();
				break;
			}
		}
		return domainId;
		
	}
	
	static public class LoginInfo{
		private String userName;  
		
		public void setUserName(String pwd){
			userName = pwd;
		}
		public String getUserName() {
			return this.userName;
		}
	}
	
	public void clear(){
		if(sEmmThread != null){
			try {
				// finish is called before interrupt, and the field is nulled afterwards so a
				// second clear does nothing.
				sEmmThread.finish();
				sEmmThread.interrupt();
				sEmmThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 当前是否网络可用 */
	public boolean isNetworkAvailable(Context context) {

		ConnectivityManager mConnMan = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnMan.getActiveNetworkInfo();

		// With no active network reported, the answer falls back to NetworkUtils.isNetWork instead
		// of simply returning false.
		return null == info ? NetworkUtils.isNetWork() : info.isConnected();

	}
	

}
