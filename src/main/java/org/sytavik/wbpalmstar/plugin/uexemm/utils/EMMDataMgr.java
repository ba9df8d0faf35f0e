/*
 * Static helpers that turn server JSON replies, and one stored config string, into the plugin's
 * value objects. The parsers catch their own exceptions and log or print them, then return a
 * default object, null or a fail JSON string instead of throwing. changeToV3Result rewrites the
 * older ret/data/msg reply into the status/info form. That form is what parseAccessToken,
 * parseValueFromV3Result and saveGridListInfo read. getAppStatus decrypts a hex resource string
 * with the app id and maps its comma-separated fields onto AppStatusVO flags.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.WidgetStartUpVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.LoginPropertyOptionVO;

public class EMMDataMgr {
    /**
     * 解析证书信息
     * @param jsonStr
     * @return
     */
    public static AppCanCertVO parseCertInfoJson(String jsonStr) {
        // Invalid JSON leaves the object with its default fields. Missing keys give false for
        // isCaAuth and "" for the two strings, since optString returns an empty string when a key
        // is absent.
        AppCanCertVO mCertInfo = new AppCanCertVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            mCertInfo.isCaAuth = json.optBoolean("isCertificate", false);
            mCertInfo.certPwd = json.optString("certPwd");
            mCertInfo.caUrl = json.optString("caurl");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.oe("parseCertInfoJson", e);
        }
        return mCertInfo;
    }

    /**
     * 解析 startReport 请求 后结果
     *
     * @return EMMStartReportResVO
     */
    public static EMMStartReportResVO parseStartReportJsonResult(String jsonStr) {
        // Stays null when the text is not valid JSON, so callers must check for null before
        // reading the status.
        EMMStartReportResVO emmStatus = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String status = json.optString("status");
            String info = json.optString("info");
            String reportMethod = json.optString("reportMethod");
            String pushMes = json.optString("pushMes");
            String mySpaceStatus = json.optString("mySpaceStatus");
            String mySpaceMoreApp = json.optString("mySpaceMoreApp");
            String widgetStatus = json.optString("widgetStatus");
            String widgetAdStatus = json.optString("widgetAdStatus");
            String appParam = json.optString("appParam");
            String eraseData = json.optString("eraseData");
            String newAppUrl = json.optString("newAppUrl");
            String pkgType = "upgrade";
            String authType = "";
            String widgetPlugins = "";
            String widgetWnds = "";
            String needConfirm = "";// 是否需要用户确认
            String forceUpdate = "";
            String auditType = "";
            String updateHints = "";// APP升级时 提示信息
            String closeHints = "";
            String strategyId = "";
            String newVersion = "";
            boolean enableScreenShot = true; //是否禁用截屏和录屏


            // pkgType falls back to "upgrade" when the reply has no such key.
            pkgType = json.optString("pkgType", pkgType);
            authType = json.optString("authType");
            widgetPlugins = json.optString("widgetPlugins");
            widgetWnds = json.optString("widgetWnds");
            forceUpdate = json.optString("forceUpdate");
            needConfirm = json.optString("needConfirm");
            // Worked cases: forceUpdate "false" gives needConfirm "true". forceUpdate "true", or
            // an absent forceUpdate, gives "false".
            if (TextUtils.isEmpty(needConfirm)) {
                // 对于旧版本只有强制更新没有是否需要用户确认，所以forceUpdate为true表示无需用户确认，为false则反过来
                needConfirm = String.valueOf("false".equalsIgnoreCase(forceUpdate));
            }
            auditType = json.optString("auditType");
            updateHints = json.optString("updateHints");
            closeHints = json.optString("closeHints");
            if (json.has("strategyId")) {
                strategyId = json.optString("strategyId");
            }
            if (json.has("version")) {
                newVersion = json.optString("version");
            }
            // The has() check matters here: optBoolean alone would return false for a missing key,
            // but the default must stay true.
            if (json.has("enableScreenshot")) {
                enableScreenShot = json.optBoolean("enableScreenshot");
            }
            emmStatus = new EMMStartReportResVO(status, info, pushMes, widgetStatus,
                    reportMethod, mySpaceStatus, mySpaceMoreApp, widgetAdStatus, appParam,
                    eraseData, newAppUrl, pkgType, authType, widgetPlugins, widgetWnds, needConfirm,
                    forceUpdate, auditType, updateHints, closeHints, strategyId, newVersion, enableScreenShot);
        } catch (JSONException e) {
            LogUtils.oe("parseStartReportJsonResult", e);
            LogUtils.logDebugO("error jsonStr: " + jsonStr);
            e.printStackTrace();
        }
        return emmStatus;
    }

    /**
     * 把V2 的请求结果转化 V3的请求结果的JSON
     *
     * @param jsonStr
     * @return
     */
    public static String changeToV3Result(String jsonStr) {
        JSONObject json = null;
        JSONObject jsonV3 = new JSONObject();
        try {
            json = new JSONObject(jsonStr);
            // A missing ret reads as -1 and is therefore treated as a failure.
            int reportRet = json.optInt("ret", -1);
            if (0 == reportRet) {
                jsonV3.put("status", "ok");
                String data = json.optString("data", "");
                if (!TextUtils.isEmpty(data)) {
                    // For example, ret 0 with data "{\"a\":1}" gives
                    // {"status":"ok","info":{"a":1}}, while data starting with "[" is parsed as an
                    // array. Empty data leaves out info entirely.
                    if (!data.startsWith("[")) {
                        jsonV3.put("info", new JSONObject(data));
                    } else {
                        jsonV3.put("info", new JSONArray(data));
                    }
                }
            } else {
                jsonV3.put("status", "fail");
                // msg is copied as it is. When msg is absent, opt returns null and put with null
                // removes the key, so the fail reply then has no info.
                jsonV3.put("info", json.opt("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSONObject.quote escapes the exception message so the hand-built reply stays valid
            // JSON.
            return "{\"status\":\"fail\",\"info\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        return jsonV3.toString();
    }

    /**
     * WidgetStart Up Report 接口的返回值转化成 WidgetStartUpVO
     *
     * @param jsonStr
     * @return WidgetStartUpVO
     */
    public static WidgetStartUpVO changeToWidgetStartUpInfo(String jsonStr) {
        WidgetStartUpVO widgetStartUpInfo = new WidgetStartUpVO();
        JSONObject json = null;
        String result = "";
        int reportRet = -1;
        // Empty input returns the object without setting its code or result.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                json = new JSONObject(jsonStr);
                // Here a missing ret defaults to 0, not -1, and EMMUtils decides what counts as
                // success.
                reportRet = json.optInt("ret", 0);
                if (EMMUtils.isWidgetStartRepotSuccess(reportRet)) {
                    result = json.optString("data", "");
                    // A JSON null under data reads back from optString as the text "null", so msg
                    // is used instead.
                    if ("null".equals(result)) {
                        result = json.optString("msg", "");
                    }
                } else {
                    result = json.optString("msg", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs even after a parse failure, recording code -1 and an empty result.
                widgetStartUpInfo.setErrorCode(reportRet);
                widgetStartUpInfo.setResult(result);
            }
        }

        return widgetStartUpInfo;
    }


    /**
     * 从接口返回的JSON结果中（V3版） 解析accessToken
     *
     * @param result
     * @return
     */
    public static String parseAccessToken(String result) {
        String accessToken = null;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject info = json.getJSONObject("info");
            // Needs an info object that holds accessToken. If any level is missing or the input is
            // not JSON, null is returned.
            accessToken = info.getString("accessToken");
        } catch (Exception e) {
            LogUtils.logDebug("parseAccessToken Exception: " + e.getMessage());
        }
        return accessToken;
    }

    /**
     * 从V3 格式的返回结果中获取相应的基本类型结果
     *
     * @param result
     * @param key
     * @return
     */
    public static String parseValueFromV3Result(String result, String key) {
        String accessToken = null;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject info = json.getJSONObject("info");
            // getString turns numbers and booleans into text. A missing key or a missing info
            // object gives null.
            accessToken = info.getString(key);
        } catch (Exception e) {
            LogUtils.logDebug("parseAccessToken Exception: " + e.getMessage());
        }
        return accessToken;
    }

    /**
     * 封装 JsonObject
     *
     * @param json
     * @return
     */
    public static JSONObject putDataToJsonObj(JSONObject json) {
        JSONObject jsonObj = new JSONObject();
        try {
            // The object is stored as serialized text, not nested: {"a":1} becomes
            // {"jsonObj":"{\"a\":1}"}.
            jsonObj.put("jsonObj", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * 解析路径
     *
     * @param srcPath
     * @return
     */
    public static String parsePath(Context mContext, EMMWWidgetData mCurWData, String srcPath) {
        String path = null;
        if (srcPath.startsWith("wgt://")) {
            path = BUtility.makeRealPath(srcPath, mCurWData.m_widgetPath, mCurWData.m_wgtType);
        } else if (srcPath.startsWith("/")) {
            path = srcPath;
        }
        return path;
    }

    public static LoginPropertyOptionVO parseLoginPropertyInfo(String result) {
        // A parse failure leaves the defaults in place: false, and whatever jwtKey starts as.
        LoginPropertyOptionVO loginPropertyInfo = new LoginPropertyOptionVO();
        try {
            JSONObject json = new JSONObject(result);
            loginPropertyInfo.isGetOfflineData = json.optBoolean("isGetOfflineData", false);
            loginPropertyInfo.jwtKey = json.optString("jwtKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginPropertyInfo;
    }

    /**
     * 解析加密的 appstatus 字段
     *
     * @param context
     * @param appId
     * @return
     */
    public static AppStatusVO getAppStatus(Context context, String appId) {
        AppStatusVO appStatusVO = new AppStatusVO();
        try {
            String appstatusStr = EUExUtil.getString("appstatus");
            LogUtils.logDebug("appstatusStr: " + appstatusStr);
            // The resource string is hex text. It is turned into bytes and decrypted with appId as
            // the key before being split on commas.
            byte[] appstatusToByte = HexConverter
                    .hexStringToBinary(appstatusStr);
            String appstatusDecrypt = new String(RC4Encryption.os_decrypt(
                    appstatusToByte, appstatusToByte.length, appId));
            LogUtils.logDebugO("appstatusDecrypt: " + appstatusDecrypt);
            String[] appstatusArray = appstatusDecrypt.split(",");
            if (appstatusArray == null || appstatusArray.length == 0) {
                return null;
            }
//			根据第一位	是否调用startReport 接口
            if ("0".equals(appstatusArray[0])) {
                appStatusVO.startReport = false;
                return appStatusVO;
            }
//			第二位
            if ("0".equals(appstatusArray[1])) {
                appStatusVO.widgetStatus = false;
            }
//			第三位
            if ("0".equals(appstatusArray[2])) {
                appStatusVO.appUpdate = false;
            }
//			第四位
            if ("0".equals(appstatusArray[3])) {
                appStatusVO.widgetParam = false;
            }
//			第五位
            if ("0".equals(appstatusArray[4])) {
                appStatusVO.widgetPush = false;
            }
//			第六位
            if ("0".equals(appstatusArray[5])) {
                appStatusVO.widgetAnalytics = false;
            }
//			第七位
            if ("1".equals(appstatusArray[6])) {
                appStatusVO.isAuthMam = true;
            }
//			第八位 是否开启Root检测功能
            if ("1".equals(appstatusArray[7])) {
                appStatusVO.checkRoot = true;
            }
//			第九位
            if ("1".equals(appstatusArray[8])) {
                appStatusVO.isCertificate = true;
            }


//			第十位
            if ("1".equals(appstatusArray[9])) {
                appStatusVO.isPatchUpdate = true;
            }
//			第十一位
            if ("1".equals(appstatusArray[10])) {
                appStatusVO.mdmStatus = true;
            }
//			第十二位
            if ("1".equals(appstatusArray[11])) {
                appStatusVO.mcmStatus = true;
            }
//          第十三位
            if ("0".equals(appstatusArray[12])) {
                LogUtils.logDebug("isForceConnected: false");
                appStatusVO.isForceConnected = false;
            }
//			第十四位
            if ("1".equals(appstatusArray[13])) {
                appStatusVO.isCheckAppSign = true;
            }
            //			第十五位
            if ("1".equals(appstatusArray[14])) {
                appStatusVO.isCheckService = true;
            }

            if ("1".equals(appstatusArray[15])) {
                appStatusVO.isOfflineLogin = true;
            }
            if ("1".equals(appstatusArray[16])) {
                appStatusVO.isSaveDataToBox = true;
            }

        } catch (Exception e) {
            // Any failure, including an index past the last field, is logged, and the object is
            // returned with the flags set so far.
            LogUtils.oe("checkAppStatus", e);
        }
        return appStatusVO;
    }

    public static void saveGridListInfo(Context context, String gridListStr) {
//        清除已经存储的格子信息
        EMMUtils.clearGridInfo(context, "gridlist");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gridListStr);
            String status = jsonObject.optString("status");
            if ("ok".equals(status)) {
                String info = jsonObject.optString("info");
                JSONArray gridArray = new JSONArray(info);
                JSONObject json;
                int gridSize = gridArray.length();
                // The two arrays run in parallel: entry i stores the whole grid JSON under that
                // grid's token. A grid without a token gets "".
                String[] jwtIdList = new String[gridSize];
                String[] gridList = new String[gridSize];
                for (int i = 0; i < gridSize; i++) {
                    json = gridArray.getJSONObject(i);
                    jwtIdList[i] = json.optString("token");
                    gridList[i] = json.toString();
                }
                SharedPrefUtils.putStringArray(context, "gridlist", jwtIdList, gridList);
            } else {
                LogUtils.logDebug("saveGridListInfo fail,gridListStr:" + gridListStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
