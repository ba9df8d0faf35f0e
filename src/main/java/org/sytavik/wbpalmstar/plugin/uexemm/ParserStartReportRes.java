package org.sytavik.wbpalmstar.plugin.uexemm;

import android.content.Context;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/** Keeps the windows and plug-ins a start report disables, where uexEMM's getters read them. */
public class ParserStartReportRes {

	public static void saveDisableWindows(Context context, WWidgetData wData, int widgetType, String disableWindows, String spName) {
		SharedPrefUtils.putString(context, spName, "disableWindows", disableWindows);
	}

	public static void saveDisablePlugins(Context context, WWidgetData wData, int widgetType, String disablePlugins, String spName) {
		SharedPrefUtils.putString(context, spName, "disablePlugins", disablePlugins);
	}
}
