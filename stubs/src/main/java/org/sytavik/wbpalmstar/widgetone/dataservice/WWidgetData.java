// Stand-in for the hybrid-app engine (not part of this project): the data of one widget (app).
package org.sytavik.wbpalmstar.widgetone.dataservice;

public class WWidgetData {

	public String m_appId;
	public String m_appkey;
	/** 0 the main app, 1 a sub widget. */
	public int m_wgtType;
	/** The widget's folder, ending in "/". */
	public String m_widgetPath;
	public String m_ver;
	public String m_channelCode;
}
