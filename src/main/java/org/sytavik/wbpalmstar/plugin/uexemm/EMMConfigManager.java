package org.sytavik.wbpalmstar.plugin.uexemm;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMConfigVO;
import org.xmlpull.v1.XmlPullParser;

/**
 * The plug-in's settings: the attributes of the &lt;emm&gt; element in the main widget's
 * config.xml (assets widget/config.xml). Settings it does not give are off.
 */
public class EMMConfigManager {

	private static final String CONFIG = "widget/config.xml";

	public static EMMConfigVO getEMMConfigByXML(Context context) {
		EMMConfigVO config = new EMMConfigVO();
		InputStream in = null;
		try {
			in = context.getAssets().open(CONFIG);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "emm".equals(parser.getName())) {
					config.isAutoStartReport = "true".equals(parser.getAttributeValue(null, "autoStartReport"));
					config.isShowUpgradeAuto = "true".equals(parser.getAttributeValue(null, "showUpgradeAuto"));
					config.isShowUpgradeManual = "true".equals(parser.getAttributeValue(null, "showUpgradeManual"));
					config.isExitApp = "true".equals(parser.getAttributeValue(null, "exitApp"));
					config.isRealTimePatchUpdate = "true".equals(parser.getAttributeValue(null, "realTimePatchUpdate"));
				}
			}
		} catch (Exception e) {
			LogUtils.oe("getEMMConfigByXML", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}
