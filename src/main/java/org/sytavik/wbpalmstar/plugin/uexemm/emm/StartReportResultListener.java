package org.sytavik.wbpalmstar.plugin.uexemm.emm;

import android.content.Context;

/** Told the plug-ins and windows a start report disables, with the preference file they go in. */
public interface StartReportResultListener {

	void disablePlugins(Context context, int widgetType, String disablePlugins, String spName);

	void disableWindows(Context context, int widgetType, String disableWindows, String spName);
}
