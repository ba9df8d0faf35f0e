/*
 * Constants shared by the analytics code: app status codes, request and preference keys, server
 * reply strings, record-type flags, report-strategy codes and a request timeout.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

public interface AnalyticsConstants {

	String APP_STATUS_CLOSE = "000";
	String APP_STATUS_OPEN = "001";
	String KEY_VERIFYAPP = "varifyApp";
	String STRING_KEY_APP_SIGN = "app_sign";
	String SERVER_SUCCESS = "success";
	String SERVER_ERROR = "error";

	int viewTransformFlag = 0;
	int viewDurationFlag = 1;
	int eventClickFlag = 2;
	int eventDurationFlag = 3;
	int appBaseMsgFlag = 4;
	int errorReportFlag = 5;


	int REPORT_STRATEGY_REALTIME = 1;
	int REPORT_STRATEGY_START = 0;
	int REPORT_STRATEGY_WIFI = 3;
	int REPORT_STRATEGY_DAILY = 2;
	int REPORT_STRATEGY_NEW = -1;
	int REPORT_STRATEGY_DEFAULT = -2;

	String FIRST_OPENER = "application";
	String SP_SAVEDATA = "saveData";
	String SP_KEY_ADDRESS_ANALYTICS = "addressAnalytics";

	/**
	 * Milliseconds: 20 * 1000 = 20000, that is, twenty seconds.
	 */
	int TIME_OUT = 20 * 1000;
}
