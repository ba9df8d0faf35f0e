/*
 * Per-customer build switches: DEMO_ flags for demo variants and PROJECT_ flags for specific
 * deployments. All are false by default and non-final, so a build turns one on by setting it to
 * true. Nothing here stops several of them from being true at once.
 */
package com.ue.oa.config;

/**
 * 客户端功能定制，定制功能；
 * 针对不同客户可根据实际情况进行调整。
 */
public class Project {
	
	public static boolean TEST_PROJECT_ZHUH = false;
	
	public static boolean DEMO_JIANGSU_TOBACCO = false;
	
	public static boolean DEMO_TEST_APP = false;
	
	public static boolean DEMO_COLLEGE = false;
	
	public static boolean DEMO_COPYRIGHT = false;
	
	public static boolean DEMO_BUSINESS = false;
	
	/* --- 会议室系统，非OA系统 --- */
	public static boolean DEMO_MEETING = false;
	
	/* --- 定制提醒图标 --- */
	public static boolean DEMO_MIIT = false;
	
	/* --- 定制二级应用跳转地址 --- */
	public static boolean DEMO_APPLICATION_URL = false;

	
	
	public static boolean PROJECT_ZHUH = false;
	
	public static boolean PROJECT_ZHUH_GOV_PARTY = false;

	public static boolean PROJECT_ZHUH_DOUMEN = false;
	
	public static boolean PROJECT_SH_XHYY = false;
	
	public static boolean PROJECT_SH_SHJ = false;
	
	public static boolean PROJECT_SH_GTJJ = false;
	
	public static boolean PROJECT_GD_NBSGD = false;
	
	public static boolean PROJECT_GD_TONGJI = false;
	public static boolean PROJECT_GD_MM_TONGJI = false;
	public static boolean PROJECT_ZHUH_DOUMEN_BUREAUS = false;
	
	public static boolean PROJECT_ZHUH_DOUMEN_GOV = false;
	
	public static boolean PROJECT_ZHUH_DOUMEN_TOWN = false;
	
	public static boolean PROJECT_ZHUH_SAFETYADMIN = false;
	
	public static boolean PROJECT_ZHUH_PARTY = false;
	
	public static boolean PROJECT_ZHUH_GOV = false;
	
	public static boolean PROJECT_ZHUH_YJJ = false;
	
	/**
	 * When true, RefreshDataService.onReceived returns at once, so no message notification or
	 * broadcast is produced.
	 */
	public static boolean PROJECT_JIANGSU_TOBACCO = false;
	
	public static boolean PROJECT_JIANGSU_TONGJI = false;
	
	public static boolean PROJECT_NMG_GTT = false;
	
	/**
	 * When true, the offline summary notification in RefreshDataService uses the "new information"
	 * title instead of the "new documents" one.
	 */
	public static boolean PROJECT_NMG_BGT_ZWJST = false;
	
	public static boolean PROJECT_NMG_BGT_OA = false;
	
	public static boolean PROJECT_SX_TONGJI = false;
	
	public static boolean PROJECT_HB_TONGJI = false;
	
	public static boolean PROJECT_GD_TONGJI_TEST = false;

}
