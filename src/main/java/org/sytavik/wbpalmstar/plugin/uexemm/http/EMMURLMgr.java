package org.sytavik.wbpalmstar.plugin.uexemm.http;

/**
 * The EMM server's addresses. Full URLs are the EMM host plus a path; the *Suffix paths get a grid
 * host, a CA host or the EMM host in front. Paths ending in "/" take the soft token (or check code)
 * after them.
 */
public class EMMURLMgr {

	private static String emmHost = "";
	private static String analyticsHost = "";

	/** A null host keeps the one set before. */
	public static void initUrl(String emmHost, String analyticsHost) {
		if (emmHost != null) {
			EMMURLMgr.emmHost = emmHost;
		}
		if (analyticsHost != null) {
			EMMURLMgr.analyticsHost = analyticsHost;
		}
	}

	public static String getUrlStartReportSuffix() {
		return "/startReport";
	}

	public static String getUrlStartReport() {
		return emmHost + getUrlStartReportSuffix();
	}

	public static String getUrlGetLoginPropertySuffix() {
		return "/loginProperty";
	}

	public static String getUrlGetLoginProperty() {
		return emmHost + getUrlGetLoginPropertySuffix();
	}

	public static String getUrlRegist() {
		return emmHost + "/regist";
	}

	public static String getUrlLoginSuffix() {
		return "/login";
	}

	public static String getUrlLogin() {
		return emmHost + getUrlLoginSuffix();
	}

	public static String getUrlSSLogin() {
		return emmHost + "/ssoLogin";
	}

	public static String getUrlBindUserRelation() {
		return emmHost + "/bindUserRelation";
	}

	public static String getUrlReleaseUserRelation() {
		return emmHost + "/releaseUserRelation";
	}

	public static String getUrlValidateCode() {
		return emmHost + "/validateCode/";
	}

	public static String getUrlBoundOtherInfo() {
		return emmHost + "/bound/";
	}

	public static String getUrlValidateBindCode() {
		return emmHost + "/validateBindCode/";
	}

	public static String getUrlLogout() {
		return emmHost + "/logout";
	}

	public static String getUrlGetVerificationImage() {
		return emmHost + "/verificationImage";
	}

	public static String getUrlChangePassword() {
		return emmHost + "/changePassword";
	}

	public static String getUrlGetGridList() {
		return emmHost + "/gridList";
	}

	public static String getUrlValitionTwt() {
		return emmHost + "/validateJwt";
	}

	public static String getUrlQuertyCert() {
		return emmHost + "/downLoadCert?checkCode=";
	}

	public static String getUrlErrorReport() {
		return analyticsHost + "/errorReport/";
	}

	public static String getSubWidgetBindDeviceSuffix() {
		return "/bindDevice";
	}
}
