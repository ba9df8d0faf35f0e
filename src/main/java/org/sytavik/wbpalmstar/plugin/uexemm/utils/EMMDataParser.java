/*
 * Turns JSON text from the EMM server into plugin objects and request parameters, and adds small
 * path and form-string helpers. Each parse method builds its own JSONObject and catches its errors
 * itself, so callers get defaults or null instead of exceptions. parseJson2NameValuePairs and
 * NameValuePairList2Sting work as a pair: the first flattens a JSON object into name/value pairs,
 * and the second joins such pairs into a key=value&... string.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.plugin.uexemm.struct.AppCanCertInfo;
import org.sytavik.wbpalmstar.plugin.uexemm.struct.EMMWidgetStatus;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EMMDataParser {

    private static final String TAG = "EMMJsonParser";
    /**
     * Because this is true, parseJson2NameValuePairs logs every key and value it reads.
     */
    private static final boolean DEBUG = true;

    /**
     * Always returns a bean, never null. Invalid JSON leaves the flag false and the strings null,
     * while missing keys become "" through optString.
     */
    public static AppCanCertInfo parseCertInfoJson(String jsonStr) {
        AppCanCertInfo mCertInfo = new AppCanCertInfo();

        try {
            JSONObject json = new JSONObject(jsonStr);
            mCertInfo.setIsCaAuth(json.optBoolean("isCertificate", false));
            mCertInfo.setCertPwd(json.optString("certPwd"));
            mCertInfo.setCaUrl(json.optString("caurl"));
            mCertInfo.setCheckCode(json.optString("cerCheckCode"));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.oe("parseCertInfoJson", e);
        }

        return mCertInfo;

    }

    /**
     * Returns null when jsonStr is not a valid JSON object. Otherwise, every absent field is "",
     * except pkgType, which falls back to "upgrade".
     */
    public static EMMWidgetStatus parseStartReportJsonResult(String jsonStr) {
        EMMWidgetStatus emmStatus = null;
        String status = "";
        String info = "";
        String reportMethod = "";
        String pushMes = "";
        String mySpaceStatus = "";
        String mySpaceMoreApp = "";
        String widgetStatus = "";
        String widgetAdStatus = "";
        String appParam = "";
        String eraseData = "";
        String newAppUrl = "";
        String strategyId = "";
        String pkgType = "upgrade";
        String authType = "";
        String widgetPlugins = "";
        String widgetWnds = "";
        String needConfirm = "";
        String forceUpdate = "";
        String auditType = "";
        String updateHints = "";
        String closeHints = "";
        try {
            JSONObject json = new JSONObject(jsonStr);
            status = json.optString("status");
            info = json.optString("info");
            reportMethod = json.optString("reportMethod");
            pushMes = json.optString("pushMes");
            mySpaceStatus = json.optString("mySpaceStatus");
            mySpaceMoreApp = json.optString("mySpaceMoreApp");
            widgetStatus = json.optString("widgetStatus");
            widgetAdStatus = json.optString("widgetAdStatus");
            appParam = json.optString("appParam");
            eraseData = json.optString("eraseData");
            newAppUrl = json.optString("newAppUrl");
            strategyId = json.optString("strategyId");
            // The current value is passed as the fallback, so "upgrade" survives when pkgType is
            // absent.
            pkgType = json.optString("pkgType", pkgType);
            authType = json.optString("authType");
            widgetPlugins = json.optString("widgetPlugins");
            widgetWnds = json.optString("widgetWnds");
            forceUpdate = json.optString("forceUpdate");
            needConfirm = json.optString("needConfirm");
            // When needConfirm is absent or empty, it is derived from forceUpdate. For example,
            // forceUpdate "FALSE" gives needConfirm "true", while "true" or an absent forceUpdate
            // gives "false".
            if (TextUtils.isEmpty(needConfirm)) {
                needConfirm = String.valueOf("false".equalsIgnoreCase(forceUpdate));
            }
            auditType = json.optString("auditType");
            updateHints = json.optString("updateHints");
            closeHints = json.optString("closeHints");
            // The constructor's argument order differs from the read order: pushMes comes before
            // widgetStatus, reportMethod follows it, and strategyId is last. Keep positions
            // aligned when adding fields.
            emmStatus = new EMMWidgetStatus(status, info, pushMes, widgetStatus, reportMethod, mySpaceStatus, mySpaceMoreApp, widgetAdStatus, appParam,
                    eraseData, newAppUrl, pkgType, authType, widgetPlugins,
                    widgetWnds, needConfirm, forceUpdate, auditType,
                    updateHints, closeHints, strategyId);
        } catch (JSONException e) {
            LogUtils.oe("parseStartReportJsonResult", e);
            LogUtils.o("error jsonStr: " + jsonStr);
            e.printStackTrace();
        }
        return emmStatus;
    }

    /**
     * Returns null when jsonStr is not a valid JSON object. Otherwise it returns one pair per
     * top-level key, in the order json.keys() yields them.
     */
    public static List<NameValuePair> parseJson2NameValuePairs(String jsonStr) {
        List<NameValuePair> nameValuePairs = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            nameValuePairs = new ArrayList<NameValuePair>();
            Iterator<String> it = json.keys();
            String key = "", value = "";
            while (it.hasNext()) {
                key = it.next();
                // Nested objects and numbers come back in their string form.
                value = json.optString(key);
                // Empty values are replaced so that no pair carries an empty value. For example,
                // {"a":""} becomes a=default.
                value = TextUtils.isEmpty(value) ? "default" : value;// 切记在没有数据的情况不能为空
                nameValuePairs.add(new BasicNameValuePair(key, value));
                LogUtils.logDebug(DEBUG, key + " " + value);
            }
            return nameValuePairs;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nameValuePairs;
    }

    /**
     * Expects the shape {"info":{"accessToken":...}}. Bad JSON or a missing level is caught,
     * logged as a warning, and gives null.
     */
    public static String parseAccessToken(String result) {
        String accessToken = null;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject info = json.getJSONObject("info");
            accessToken = info.getString("accessToken");
        } catch (Exception e) {
            LogUtils.w(TAG, "parseAccessToken Exception: " + e.getMessage());
        }
        return accessToken;
    }

    public static String parsePath(WWidgetData mCurWData, String srcPath) {
        String path = null;
        if (srcPath.startsWith("wgt://")) {
            path = BUtility.makeRealPath(srcPath, mCurWData.m_widgetPath,
                    mCurWData.m_wgtType);
        } else if (srcPath.startsWith("/")) {
            path = srcPath;
        }
        return path;
    }

    /**
     * Joins pairs without URL encoding. For example, [(a,1),(b,2)] gives "a=1&b=2", and a value
     * containing & or = passes through raw. An empty list gives "".
     */
    public static String NameValuePairList2Sting(
            List<NameValuePair> nameValuePairs) {
        StringBuilder mPostData = new StringBuilder();
        for (NameValuePair nameValue : nameValuePairs) {
            mPostData.append(nameValue.getName()).append("=");
            mPostData.append(nameValue.getValue()).append("&");
        }
        // 去掉末尾多余的"&"
        if (mPostData.length() > 0) {
            mPostData.deleteCharAt(mPostData.length() - 1);
        }
        return mPostData.toString();
    }
}
