// Stand-in for the hybrid-app engine (not part of this project): listener for the widget's life-cycle events.
package org.sytavik.wbpalmstar.engine;

import android.content.Context;

import java.util.List;

import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public interface EngineEventListener {

	void onWidgetStart(int wgtType, WWidgetData wgtData, Context context);

	void onWindowOpen(String beEndUrl, String beShowUrl, String[] beEndPopupUrls);

	void onWindowClose(String beEndUrl, String beShowUrl, String[] beEndPopupUrls, String[] beShowPopupUrls);

	void onWindowBack(String beEndUrl, String beShowUrl, String[] beEndPopupUrls, String[] beShowPopupUrls);

	void onWindowForward(String beEndUrl, String beShowUrl, String[] beEndPopupUrls, String[] beShowPopupUrls);

	void onPopupOpen(String curWindowUrl, String beShowPopupUrl);

	void onPopupClose(String beEndPopupUrl);

	void onAppResume(String beEndUrl, String beShowUrl, String[] beShowPopupUrls);

	void onAppPause(String beEndUrl, String beShowUrl, String[] beEndPopupUrls);

	void onAppStart(String startUrl);

	void onAppStop();

	void setPushInfo(Context context, List nameValuePairs);

	void setPushState(Context context, int state);

	void getPushInfo(Context context, String pushInfo, String occuredAt);

	void delPushInfo(Context context, List keys);

	void onOther(int eventType, Object obj);
}
