/*
 * Receives engine lifecycle events and forwards them to two agents: EMMAgent for startup reporting
 * and AnalyticsAgent for page-view and online-time tracking. onWidgetStart has to run first,
 * because it initializes EMM, keeps the first Context and creates the analytics agent that every
 * later window, popup and app callback uses. For the main widget it decodes the app key, sets the
 * app status and an optional client certificate, and registers a listener that stores disabled
 * windows and plugins. It then reports startup if the config allows it. Sub widgets report only
 * when they carry an app key. Window callbacks turn each transition into end-view and start-view
 * calls, and onAppStop ends online time and clears both agents.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.EngineEventListener;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.StartReportResultListener;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.AppEncryption;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SafetyVerify;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMConfigVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EMMEngineEventListener implements EngineEventListener {
	
	/**
	 * Shared singleton fetched in the constructor, so it is already set when the first event
	 * arrives.
	 */
	private EMMAgent emmAgent = null;
	
	/**
	 * Created lazily by the first onWidgetStart; every window, popup and app callback dereferences
	 * it, so they rely on that call having run.
	 */
	private AnalyticsAgent analyticsAgent = null;
	
	/**
	 * Keeps only the Context from the first onWidgetStart; later starts leave it unchanged, and
	 * onAppResume, onAppPause and onAppStop hand it to the analytics agent.
	 */
	private Context mContext;
			
	public EMMEngineEventListener() {
		LogUtils.logDebug(true, "EMMEngineEventListener Be Created!!");
		emmAgent = EMMAgent.getInstance();
	}
	
	@Override
	public void onWidgetStart(int wgtType, final WWidgetData wgtData, Context ctx) {
		LogUtils.logDebug(true, "EMMEngineEventListener onWidgetStart");

		// init EMM & Analytics
		emmAgent.initEMM(ctx);
		
		// Fetched after initEMM; its isAutoStartReport flag decides both whether a client
		// certificate is set and whether the main widget reports startup.
		EMMConfigVO mEMMCofigVO = EMMAgent.getEMMConfig();

		if(mContext == null) {
			mContext = ctx;
		}
		
		if(analyticsAgent == null) {
			analyticsAgent = AnalyticsAgent.getInstance(ctx);
		}
		
		// The decoded app key is written into this converted object, which is what initApp and
		// widgetStartup receive.
		final EMMWWidgetData wDataPlugin = EngineWDataManager.wWidgetData2Plugin(wgtData);

				
		// 0 - mainAPP
		// 1 - subAPP
		switch (wgtType) {
		// Main widget: the app key is read through EUExUtil.getString under the name appkey and
		// passed through AppEncryption.decodeStr before it is stored.
		case 0: {	
			// decrypt appkey 
			String inAppKey = EUExUtil.getString("appkey");
			inAppKey = AppEncryption.decodeStr(inAppKey);
		
			wDataPlugin.m_appkey = inAppKey;
			
			// Status must be stored before the certificate step, which reads isPatchUpdate back
			// through EMMAgent.getAppStatus() to choose the certificate path; the password is
			// looked up by app id.
			emmAgent.setAppStatus(EMMDataMgr.getAppStatus(ctx, wDataPlugin.m_appId));
			
			// client certificate, only needed for the automatic start report
			if(mEMMCofigVO.isAutoStartReport) {
				emmAgent.setClientCertVO(SafetyVerify.getCertificatepath(ctx, EMMAgent.getAppStatus().isPatchUpdate), EUExUtil.getCertificatePsw(ctx, wDataPlugin.m_appId));
			}
			
			// The listener saves disabled windows and plugins through ParserStartReportRes against
			// the engine's own wgtData, not the converted wDataPlugin.
			emmAgent.initApp(ctx, wDataPlugin, new StartReportResultListener() {
				
				@Override
				public void disableWindows(Context context, int widgetType,
						String disableWindows, String spName) {
					ParserStartReportRes.saveDisableWindows(context, wgtData, widgetType, disableWindows, spName);
				}
				
				@Override
				public void disablePlugins(Context context, int widgetType,
						String disablePlugins, String spName) {
					ParserStartReportRes.saveDisablePlugins(context, wgtData, widgetType, disablePlugins, spName);

				}
			});
			
			// The main widget passes true to widgetStartup and sub widgets pass false; the last
			// argument is null in both calls.
			if(mEMMCofigVO.isAutoStartReport) {
				emmAgent.widgetStartup(ctx, wDataPlugin, emmAgent.getEUExEMMInstance().cbHandler, true, null);
			} else {
				LogUtils.logError("config.xml set widget AutoStartReport for false!");
			}

		}
			break;
		// Sub widget: the app key is checked on the engine's wgtData, and no initApp, status or
		// certificate step runs, only the startup report.
		case 1: {	
			// sub widgets only report when they have an appkey
			if (!TextUtils.isEmpty(wgtData.m_appkey)) {
				emmAgent.widgetStartup(ctx, wDataPlugin, emmAgent.getEUExEMMInstance().cbHandler, false, null);
			} else {
				LogUtils.logDebug(true, "subWidget appkey is null.");
			}
		}
			break;
		// Any other widget type gets only the shared setup done before the switch.
		default:
			break;
		}
		
	}


	/**
	 * Unlike close, back and forward, the new page is started before the old one is ended; the old
	 * page ends with type 1 and its popups with 0, the value every popup end in this class uses.
	 */
	@Override
	public void onWindowOpen(String beEndUrl, String beShowUrl, String[] beEndPopupUrls) {
		
		LogUtils.logDebug(true, "EMMEngineEventListener onWindowOpen");
		
		// 关闭beEndUrl事件
        // 打开beShowUrl事件
        // 关闭beEndPopupUrls[]事件
        
        // analyticsAgent
		analyticsAgent.setStartView(beEndUrl, beShowUrl, 0, 0);
		analyticsAgent.setEndView(beEndUrl, 1);
		for(String beEndPopupUrl : beEndPopupUrls) {
			analyticsAgent.setEndView(beEndPopupUrl, 0);
		}
	
	}

	/**
	 * Close ends the current page with 0, where back and forward use 1; the new page starts with
	 * 1, 0, and each reappearing popup starts under beShowUrl with 1, 1.
	 */
	@Override
	public void onWindowClose(String beEndUrl, String beShowUrl,
			String[] beEndPopupUrls, String[] beShowPopupUrls) {
		
		LogUtils.logDebug(true, "EMMEngineEventListener onWindowClose");
		
		// 关闭beEndUrl事件
        // 打开beShowUrl事件
        // 关闭beEndPopupUrls[]事件
        // 打开beShowPopupUrls[]事件

        // analyticsAgent
        analyticsAgent.setEndView(beEndUrl, 0);
		analyticsAgent.setStartView(beEndUrl, beShowUrl, 1, 0);
		for(String beEndPopupUrl : beEndPopupUrls) {
			analyticsAgent.setEndView(beEndPopupUrl, 0);
		}
		for(String beShowPopupUrl : beShowPopupUrls) {
			analyticsAgent.setStartView(beShowUrl, beShowPopupUrl, 1, 1);
		}
		
	}

	/**
	 * Same sequence as onWindowForward: end with 1, start the new page with 1, 0, end old popups
	 * with 0 and start new ones under beShowUrl with 1, 1.
	 */
	@Override
	public void onWindowBack(String beEndUrl, String beShowUrl,
			String[] beEndPopupUrls, String[] beShowPopupUrls) {
		
		LogUtils.logDebug(true, "EMMEngineEventListener onWindowBack");

		// 关闭beEndUrl事件
	    // 打开beShowUrl事件
	    // 关闭beEndPopupUrls[]事件
	    // 打开beShowPopupUrls[]事件
	    // analyticsAgent
		analyticsAgent.setEndView(beEndUrl, 1);
		analyticsAgent.setStartView(beEndUrl, beShowUrl, 1, 0);
		for(String beEndPopupUrl : beEndPopupUrls) {
			analyticsAgent.setEndView(beEndPopupUrl, 0);
		}
		for(String beShowPopupUrl : beShowPopupUrls) {
			analyticsAgent.setStartView(beShowUrl, beShowPopupUrl, 1, 1);
		}		

	}

	/**
	 * Identical steps to onWindowBack; the two are kept as separate callbacks for the engine's
	 * separate events.
	 */
	@Override
	public void onWindowForward(String beEndUrl, String beShowUrl,
			String[] beEndPopupUrls, String[] beShowPopupUrls) {
		
		LogUtils.logDebug(true, "EMMEngineEventListener onWindowForward");
		
		// 关闭beEndUrl事件
	    // 打开beShowUrl事件
	    // 关闭beEndPopupUrls[]事件
	    // 打开beShowPopupUrls[]事件
	    // analyticsAgent
		analyticsAgent.setEndView(beEndUrl, 1);
		analyticsAgent.setStartView(beEndUrl, beShowUrl, 1, 0);
		for(String beEndPopupUrl : beEndPopupUrls) {
			analyticsAgent.setEndView(beEndPopupUrl, 0);
		}
		for(String beShowPopupUrl : beShowPopupUrls) {
			analyticsAgent.setStartView(beShowUrl, beShowPopupUrl, 1, 1);
		}	

	}

	/**
	 * The final 1 is used for every popup start in this class and 0 for every window start; the
	 * current window is passed as the parent.
	 */
	@Override
	public void onPopupOpen(String curWindowUrl, String beShowPopupUrl) {
		
		LogUtils.logDebug(true, "EMMEngineEventListener onPopupOpen");
		
		// 打开beShowPopupUrl事件
		// analyticsAgent
        analyticsAgent.setStartView(curWindowUrl, beShowPopupUrl, 0, 1);
	
	}

	/**
	 * Popup ends always use type 0 in this class.
	 */
	@Override
	public void onPopupClose(String beEndPopupUrl) {
		
		LogUtils.logDebug(true, "EMMEngineEventListener onPopupClose");
		
		// 关闭beEndPopupUrl事件
		// analyticsAgent
		analyticsAgent.setEndView(beEndPopupUrl, 0);

	}

	/**
	 * Views restart with 0 in the third argument, as in onWindowOpen and onPopupOpen, and online
	 * time resumes with the Context kept by onWidgetStart.
	 */
	@Override
	public void onAppResume(String beEndUrl, String beShowUrl, String[] beShowPopupUrls) {
		
		LogUtils.logDebug(true, "EMMEngineEventListener onAppResume");
		
		// 打开beShowUrl事件
        // 打开beShowPopupUrls[]事件
		// analyticsAgent
		analyticsAgent.setStartView(beEndUrl, beShowUrl, 0, 0);
		for(String beShowPopupUrl : beShowPopupUrls) {
			analyticsAgent.setStartView(beShowUrl, beShowPopupUrl, 0, 1);
		}
		
		// 返回前台时调用，启动onlineTime计算
		analyticsAgent.setAppBecomeActive(mContext);

	}

	/**
	 * Only this callback ends a page with type 2; popups end with 0 and online time is then
	 * stopped.
	 */
	@Override
	public void onAppPause(String beEndUrl, String beShowUrl, String[] beEndPopupUrls) {
		
		LogUtils.logDebug(true, "EMMEngineEventListener onAppPause");
		
		// 关闭beEndUrl事件
        // 关闭beEndPopupUrls[]事件
		// analyticsAgent
		analyticsAgent.setEndView(beEndUrl, 2);
		for(String beEndPopupUrl : beEndPopupUrls) {
			analyticsAgent.setEndView(beEndPopupUrl, 0);
		}
		
		// 中断onlineTime计算
		analyticsAgent.setAppBecomeBackground(mContext);
	
	}

	@Override
	public void onAppStart(String startUrl) {
		
		LogUtils.logDebug(true, "EMMEngineEventListener onAppStart");
		
		// 打开startUrl事件
		// analyticsAgent
		int index = startUrl.lastIndexOf('/');
		// Keeps only the last path segment: an app start URL ending in /www/index.html gives
		// index.html, while no slash or a slash only at index 0 leaves the URL whole.
		String pageName = startUrl;
		if(index > 0) {
			pageName = startUrl.substring(index + 1);
		}
		// There is no earlier page at app start, so the first argument is null; online time is
		// initialized after the first view starts.
		analyticsAgent.setStartView(null, pageName, 0, 0);
		
		analyticsAgent.initAppOnlineTime();
	}

	/**
	 * Online time is ended first and both agents are cleared afterwards, so the final background
	 * event is sent before clear runs.
	 */
	@Override
	public void onAppStop() {
		
		LogUtils.logDebug(true, "EMMEngineEventListener onAppStop");
		
		// 中断当前onlineTime计算
		analyticsAgent.setAppBecomeBackground(mContext);
		
		// 销毁EMMAgent
		// 销毁AnalyticsAgent
		emmAgent.clear();
		analyticsAgent.clear();
	}

	@Override
	public void setPushInfo(Context context, List nameValuePairs) {
		
	}

	@Override
	public void setPushState(Context context, int state) {
		
	}

	@Override
	public void getPushInfo(Context context, String pushInfo, String occuredAt) {
		
	}

	public void deviceBind(String appId, String appKey, Context context,
			EBrowserView view) {
		
	}

	@Override
	public void delPushInfo(Context context, List keys) {
		
	}

	public void deviceUnBind(Context context, EBrowserView view) {
		
	}

	/**
	 * Other event types are only logged; eventType and the object are ignored.
	 */
	@Override
	public void onOther(int eventType, Object ojb) {

		LogUtils.logDebug(true, "EMMEngineEventListener onOther");

	}

}
