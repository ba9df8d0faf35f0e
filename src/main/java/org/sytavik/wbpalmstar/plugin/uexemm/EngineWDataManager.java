package org.sytavik.wbpalmstar.plugin.uexemm;

import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/** Copies the engine's widget data into the plug-in's own. */
public class EngineWDataManager {

	public static EMMWWidgetData wWidgetData2Plugin(WWidgetData wData) {
		EMMWWidgetData data = new EMMWWidgetData();
		data.m_appId = wData.m_appId;
		data.m_appkey = wData.m_appkey;
		data.m_wgtType = wData.m_wgtType;
		data.m_channelCode = wData.m_channelCode;
		data.m_ver = wData.m_ver;
		data.m_widgetPath = wData.m_widgetPath;
		return data;
	}
}
