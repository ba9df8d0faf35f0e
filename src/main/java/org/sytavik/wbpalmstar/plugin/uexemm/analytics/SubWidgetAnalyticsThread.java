package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;

import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/** The analytics upload of a sub widget; a newer report stops the one before. */
public class SubWidgetAnalyticsThread extends AnalyticsThread {

	public SubWidgetAnalyticsThread(EMMWWidgetData wData, Context context, int reportMethod) {
		super(context, wData, reportMethod);
	}

	public void stopSelf() {
		interrupt();
	}
}
