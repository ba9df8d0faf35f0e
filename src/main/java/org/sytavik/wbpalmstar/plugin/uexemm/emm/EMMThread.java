/*
 * Runs one request to the EMM server on a background thread, and the branch it takes is fixed by
 * the thread type that a static factory passes in. The factories share one private constructor and
 * differ only in which optional fields they fill: the request body, the certificate info, the
 * request headers and the service descriptor. run() switches on that type. Type 0 runs the startup
 * report, which can retry, wipe data, toggle push, start update checks and start analytics, while
 * the other types make one request, save tokens where needed and pass the result to the handler
 * under a callback code. The context and the update-ack receiver are static, so all instances
 * share them. During a main-widget update, the thread can block on its own monitor until it is
 * notified or interrupted.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.emm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsThread;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.SubWidgetAnalyticsThread;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.EmmDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.QueryUserCertDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequestHeadVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.WidgetStartUpVO;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch.WidgetPatchUpdate;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.DeviceInfo;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.HttpMatchUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SafetyVerify;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SystemTime;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMAppVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * 和服务器交互的Thread
 */
public class EMMThread extends Thread {
    /**
     * Static, so every construction overwrites it, and stopSelf and the instance methods use the
     * context of the most recently built thread.
     */
    private static Context mContext;
    /**
     * Selects the branch in run(); the cases handle 0 to 15, and any other value is only logged.
     */
    private int mThreadType;
    /**
     * Request body for the POST branches; only getPostThread sets it, so it stays null for the
     * other factories.
     */
    private JSONObject mJsonData;
    /**
     * Receives every result, through send2Callback or through a delayed message after a data wipe.
     */
    private EUExEMM.EMMHandler mHandler;
    /**
     * Descriptor of the widget being served; the code treats m_wgtType 0 as the main widget and
     * any other value as a sub-widget.
     */
    private EMMWWidgetData mCurWData;
    private String mAppId;
    /**
     * Set by getPostThread and getGetCertDataThread and null otherwise; cases 3 and 12 check it
     * for null before using it.
     */
    private AppCanCertVO mCertInfo;
    /**
     * Guards the wait() in mainWidgetCheckUpdate. It is set true before an update starts and is
     * cleared by the disabled-patch branch or by setIsWaitingForUpdate.
     */
    private boolean isWaitingForUpdate = false;
    /**
     * Chooses between the auto and manual upgrade flags, between callback code 22 and 23, and is
     * passed to the MAM failure dialog.
     */
    private boolean isAutoReport;
    /**
     * Its serviceType picks the default EMM URLs when it is 0, or a grid host derived from jwtKey
     * otherwise.
     */
    private EMMAppVO emmAppVO;
    /**
     * Holds the most recently registered update-ack receiver. The receiver itself or stopSelf
     * clears it.
     */
    private static BroadcastReceiver mReceiver;
    /**
     * Extra request headers; only case 15 sends them.
     */
    private HttpRequestHeadVO headVO;
    /**
     * Static flag, so EMMURLMgr.initUrl runs only once per process, on the first construction;
     * hosts that change later are not applied again.
     */
    private static boolean urlHasInit = false;

    /**
     * wData must be non-null because m_appId is read from it. Every factory goes through here, so
     * URL setup always happens before any request.
     */
    private EMMThread(Context inActivity, EUExEMM.EMMHandler handler,
                      EMMWWidgetData wData, int threadType) {
        if (!urlHasInit) {
            String emmHost = EMMUtils.getEMMHost(inActivity);
            String analyticsHost = EMMUtils.getAnalyticsHost();
            EMMURLMgr.initUrl(emmHost, analyticsHost);
            urlHasInit = true;
        }
        this.mThreadType = threadType;
        mContext = inActivity;
        mHandler = handler;
        mAppId = wData.m_appId;
        this.mCurWData = wData;
    }

    /**
     * Sets only the common fields, so mJsonData, mCertInfo, headVO and emmAppVO stay null.
     */
    public static EMMThread getGetDataThread(Context inActivity,
                                             EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType) {
        LogUtils.logDebug("getGetDataThread");
        EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
        return thread;
    }

    /**
     * The getPostThread overloads fill in missing arguments and end in the eight-argument version.
     * This one adds an empty AppCanCertVO and goes through the overload that supplies empty
     * headers and a fresh EMMAppVO.
     */
    public static EMMThread getPostThread(Context inActivity,
                                          EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType,
                                          JSONObject jsonData) {
        return getPostThread(inActivity, handler, wData, threadType, jsonData,
                new AppCanCertVO());
    }

    /**
     * Supplies an empty certificate and the given headers, and leaves emmAppVO null, so
     * start-report URLs fall back to the default host.
     */
    public static EMMThread getPostThread(Context inActivity,
                                          EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType,
                                          JSONObject jsonData, HttpRequestHeadVO headVO) {
        return getPostThread(inActivity, handler, wData, threadType, jsonData,
                new AppCanCertVO(), headVO, null);
    }

    /**
     * Supplies an empty header pair and keeps the caller's certificate and service descriptor.
     */
    public static EMMThread getPostThread(Context inActivity,
                                          EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType,
                                          JSONObject jsonData, AppCanCertVO mCertInfo, EMMAppVO emmAppVO) {
        return getPostThread(inActivity, handler, wData, threadType, jsonData,
                mCertInfo, new HttpRequestHeadVO("", ""), emmAppVO);
    }

    /**
     * Supplies empty headers and a fresh EMMAppVO, which carries that class's default serviceType.
     */
    public static EMMThread getPostThread(Context inActivity,
                                          EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType,
                                          JSONObject jsonData, AppCanCertVO mCertInfo) {
        return getPostThread(inActivity, handler, wData, threadType, jsonData,
                mCertInfo, new HttpRequestHeadVO("", ""), new EMMAppVO());
    }

    /**
     * Final overload: it builds the thread and copies all four optional values into it unchanged.
     */
    public static EMMThread getPostThread(Context inActivity, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType, JSONObject jsonData, AppCanCertVO mCertInfo, HttpRequestHeadVO headVO, EMMAppVO emmAppVO) {
        LogUtils.logDebug("getPostThread");
        EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
        thread.mJsonData = jsonData;
        thread.mCertInfo = mCertInfo;
        thread.headVO = headVO;
        thread.emmAppVO = emmAppVO;
        return thread;
    }

    /**
     * Only mCertInfo is set. Case 12 shows the certificate dialog only when it is non-null.
     */
    public static EMMThread getGetCertDataThread(Context inActivity,
                                                 EUExEMM.EMMHandler handler, EMMWWidgetData wData, int threadType,
                                                 AppCanCertVO mCertInfo) {
        LogUtils.logDebug("getGetCertDataThread");
        EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
        thread.mCertInfo = mCertInfo;
        return thread;
    }

    /**
     * For sub-widgets (m_wgtType not 0), this registers the ack receiver before the thread is
     * returned, so an ack sent after the update broadcast finds a receiver already listening. Main
     * widgets register nothing.
     */
    public static EMMThread widgetStartupThread(final Context inActivity,
                                                EUExEMM.EMMHandler handler, final EMMWWidgetData wData, int threadType,
                                                boolean isAutoReport, EMMAppVO emmAppVO) {
        LogUtils.logDebug("widgetStartupThread");
        EMMThread thread = new EMMThread(inActivity, handler, wData, threadType);
        thread.isAutoReport = isAutoReport;
        thread.mCurWData = wData;
        thread.emmAppVO = emmAppVO;

        if (wData.m_wgtType != 0) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent is ignored and the receiver stays registered.
                    if (intent == null) return;
                    // Only intents whose explicit package is this app's package are handled. Any
                    // such intent, even one for another appId, reaches the self-unregister below.
                    if (context.getPackageName().equals(intent.getPackage())) {
                        try {
                            // The extras are read inside the try, so a bad extra is printed rather
                            // than thrown out of onReceive.
                            String appId = intent
                                    .getStringExtra("appId");
                            String type = intent
                                    .getStringExtra("type");
                            LogUtils.logDebug("SubWidgetAnalyticsThread OnReceive: " + appId + " type" + type);
                            if (intent != null && wData.m_appId.equals(appId)) {
                                if ("updateCancelled".equals(type)) {
                                    // 忽略
                                }
                                // An ack of type doUpdateWithConfirm for this appId unregisters
                                // the receiver through stopSelf, which also clears mReceiver;
                                // updateCancelled is accepted and does nothing.
                                if ("doUpdateWithConfirm".equals(type)) {
                                    EMMThread.stopSelf();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Each receiver unregisters itself and clears mReceiver only if it is still
                        // the stored one. A "doUpdateWithConfirm" ack may already have
                        // unregistered it through stopSelf.
                        if (mReceiver == this) {
                            // Comparing with this keeps a receiver registered by a newer
                            // widgetStartupThread call from being cleared.
                            mReceiver = null;
                        }
                        try {
                            // unregisterReceiver throws IllegalArgumentException when the receiver
                            // is no longer registered, which happens after stopSelf has run; that
                            // case is swallowed.
                            inActivity.unregisterReceiver(this);
                        } catch (IllegalArgumentException e) {
                            // already unregistered through stopSelf
                        }
                    }
                }
            };
            // The filter holds the single ack action and is registered on the caller's context,
            // not on the static one.
            IntentFilter filter = new IntentFilter();
            filter.addAction("org.sytavik.emm.widgetupdate.event.ack.action");
            inActivity.registerReceiver(mReceiver, filter);
        }
        return thread;
    }

    /**
     * Unregisters through the static mContext, which is the context of the last thread built. When
     * mReceiver is already null it does nothing, so repeated calls are harmless.
     */
    public static void stopSelf() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Setting false before mainWidgetCheckUpdate reaches its synchronized check makes it skip the
     * wait; it does not wake a thread that is already waiting.
     */
    public void setIsWaitingForUpdate(boolean value) {
        isWaitingForUpdate = value;
    }

    /**
     * The result starts as status true. It turns false only when forced connection is on and the
     * server status is "error". The message is the server info, unless that is empty or equals
     * "error" in any case, in which case the localized exit_message_appid text is used; for
     * example, info "Error" gives the localized text. Without forced connection, a server error is
     * only logged.
     */
    private CheckWidgetVO checkEmmStatus(EMMStartReportResVO emmStatus, int errorCode) {
        CheckWidgetVO result = new CheckWidgetVO();
        if (EMMAgent.getAppStatus().isForceConnected) {
            if ("error".equals(emmStatus.status)) {
                String errorMsg = "";
                if (TextUtils.isEmpty(emmStatus.info) || emmStatus.info.equalsIgnoreCase("error")) {
                    errorMsg = EUExUtil.getString("exit_message_appid");
                } else {
                    errorMsg = emmStatus.info;
                }
                handleReportStatusError(mContext, mCurWData, errorMsg, errorCode);
                result.status = false;
                result.info = errorMsg;
            }
        } else {
            LogUtils.logDebug("EMM MainWidgetReport Verify Cancelled ===Error Network");
        }
        return result;
    }

    /**
     * 主应用检查更新
     *
     * @param mContext
     * @param emmStatus
     */
    private void mainWidgetCheckUpdate(Context mContext, EMMStartReportResVO emmStatus) {

        // An update is considered only when newAppUrl is non-empty and either forceUpdate or
        // needConfirm is anything but the exact string "false". For example, both "false" skips
        // the update, while forceUpdate null counts as not "false". The dialog or patch runs only
        // when the auto or manual flag chosen by isAutoReport is on.
        boolean isShowUpgrade = isAutoReport ? EMMAgent.getEMMConfig().isShowUpgradeAuto : EMMAgent.getEMMConfig().isShowUpgradeManual;
        // 1.判断有无升级包
        if (!TextUtils.isEmpty(emmStatus.newAppUrl) && (!"false".equals(emmStatus.forceUpdate) || !"false".equals(emmStatus.needConfirm))) {
            // 判断是否要弹出升级提示框
            if (isShowUpgrade) {
                // 等待升级
                isWaitingForUpdate = true;
                // 保存灰度策略ID(增量更新前保存)
                GrayRelease.saveGrayReleaseStrategyId(mContext, emmStatus, mCurWData.m_appId);
                // Patch packages go through WidgetPatchUpdate only when patch updates are enabled;
                // otherwise the flag is cleared so the thread does not block. Other package types
                // show the new-app dialog.
                if ("patch".equals(emmStatus.pkgType)) {
                    if (EMMAgent.getAppStatus().isPatchUpdate) {
                        // Gets this thread and the handler along with the server status, so the
                        // patch path can reach this thread while it waits.
                        WidgetPatchUpdate.updateWidget(mContext, emmStatus, this, mHandler, mCurWData);
                    } else {
                        LogUtils.logDebugO("emm patch updata, but isPatchUpdate is false!");
                        isWaitingForUpdate = false;
                    }
                } else {
                    // The dialog is also handed this thread, as in the patch branch.
                    EmmDialog.showNewAppDialog(mContext, emmStatus, this,
                            mCurWData);
                }
                // 等待2种升级完成
                synchronized (this) {
                    // The flag is checked while holding the monitor. wait() releases the monitor
                    // and blocks the report thread, and with it the start-report callback, until
                    // notify on this object or an interrupt from finish(). An interrupt is only
                    // printed, and the report then continues.
                    if (isWaitingForUpdate) {
                        LogUtils.logDebugO("waitingForWidgetUpdateFiles");
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 子应用检查更新
     *
     * @param context
     * @param reportResult
     * @param emmStatus
     */
    private void subWidgetCheckUpdate(Context context, String reportResult, EMMStartReportResVO emmStatus, int errorCode) {
        // 查看本设备有无appStore
        if (EMMUtils.isAppStorePluginExist(context)) {
            // When the app-store plugin exists, the raw report JSON and this appId are broadcast
            // to this app's own package only, and the plugin handles the update. The ack comes
            // back on the action that widgetStartupThread's receiver listens for.
            Intent intent = new Intent("org.sytavik.emm.widgetupdate.event.action");
            intent.putExtra("updateInfo", reportResult);
            intent.putExtra("updateAppId", mCurWData.m_appId);
            // Tells the receiver whether the widget-status check is enabled for this app.
            intent.putExtra("isCheckAppStatus", EMMAgent.getAppStatus().widgetStatus);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
            LogUtils.logDebug("emm startUp result:" + reportResult);
        } else {
            // Without the app store, only the status check runs, and only when it is enabled. Its
            // return value is ignored here; its effect is the exit dialog.
            if (EMMAgent.getAppStatus().widgetStatus) {
                checkWidgetStatus(emmStatus, errorCode);
            }
        }
    }

    /**
     * Defaults to status true with empty info, so a check that finds nothing leaves the result as
     * passed.
     */
    class CheckWidgetVO {
        boolean status = true;
        String info = "";
    }

    /**
     * Only widgetStatus "000" counts as closed. The message comes from closeHints: empty or
     * "error" gives the localized exit_message_server text. Otherwise the last URL found is cut
     * out of the text and passed to the dialog on its own; for hints made of a text A followed by
     * a URL U, the message becomes A and U goes to the dialog. With two URLs, only the last one is
     * removed.
     */
    private CheckWidgetVO checkWidgetStatus(EMMStartReportResVO emmStatus, int errorCode) {
        CheckWidgetVO result = new CheckWidgetVO();
        if ("000".equals(emmStatus.widgetStatus)) {
            String errorMsg = "";
            String replceUrl = "";
            if (TextUtils.isEmpty(emmStatus.closeHints) || emmStatus.closeHints.equalsIgnoreCase("error")) {
                errorMsg = EUExUtil.getString("exit_message_server");
            } else {
                LinkedList<String> urlList = HttpMatchUtils.getUrlFromString(emmStatus.closeHints);
                if (0 == urlList.size()) {
                    errorMsg = emmStatus.closeHints;
                } else {
                    replceUrl = urlList.getLast();
                    errorMsg = emmStatus.closeHints.replace(replceUrl, "");
                }
            }
            handleReportStatusError(mContext, mCurWData, errorMsg, replceUrl, errorCode);
            result.status = false;
            result.info = errorMsg;
        }
        return result;
    }

    /**
     * The context argument is not used; the static mContext is passed on with an empty URL.
     */
    private void handleReportStatusError(Context context, EMMWWidgetData mEmmwWidgetData, String errorMsg, int errorCode) {
        handleReportStatusError(mContext, mEmmwWidgetData, errorMsg, "", errorCode);
    }

    private void handleReportStatusError(Context context, EMMWWidgetData mEmmwWidgetData, String errorMsg, String replceVerUrl, int errorCode) {
        // Error code -3 shows the exit dialog only when the config's isExitApp is true; any other
        // code always shows it.
        if (errorCode != -3 || EMMAgent.getEMMConfig().isExitApp) {
            EmmDialog.showExitAppDialog(mContext, mEmmwWidgetData,
                    errorMsg, replceVerUrl);
        }
    }

    /**
     * @return 0表示需要重试，2表示已擦除数据，其他情况返回1
     */
    private int parseStartReportResult(Context context, WidgetStartUpVO widgetStartUpInfo, String baseMsg, String url, int retryTime) {
        // Returns 0 only when the response is empty and fewer than 3 attempts have been made, 2
        // after a data wipe, and 1 in every other case, including parse failures and exceptions.
        boolean isReportSuccess = false;
        int ret = 1;
        String result = widgetStartUpInfo.getResult();
        int errorCode = widgetStartUpInfo.getErrorCode();
        // A non-empty response is parsed here; an empty one goes to the retry logic in the else
        // branch.
        if (!TextUtils.isEmpty(result)) {
            try {
                EMMStartReportResVO emmStatus = null;
                // The response is parsed only when its error code counts as success. Otherwise
                // emmStatus stays null and the code falls to the failure tail below.
                if (EMMUtils.isWidgetStartRepotSuccess(errorCode)) {
                    emmStatus = EMMDataMgr.parseStartReportJsonResult(result);
                }
                isReportSuccess = emmStatus != null;
                // 保存上报结果
                EMMUtils.saveWidgetReportResult(context, mCurWData, result);
                if (isReportSuccess) {// 成功解析函数

                    // 删除除emm的所有数据
                    boolean isCopyAssetsFinish = false;
                    // On eraseData "true", it shows the dialog, wipes the widget's data and
                    // returns 2, so widgetStartup skips the JS callback. For the main widget,
                    // copyAssetsFinish is read before the wipe and written back after it, so its
                    // value is kept whatever the wipe does.
                    if ("true".equals(emmStatus.eraseData)) {
                        EmmDialog.showEraseDataDialog(context, EUExUtil.getString("plugin_uexemm_erase_data_msg"));
                        int what = -1;
                        if (0 == mCurWData.m_wgtType) {
                            isCopyAssetsFinish = SharedPrefUtils.getBoolean(mContext, "widgetOneConfig", "copyAssetsFinish", false);
                            FileUtils.eraseMainAppData(context, mCurWData.m_widgetPath);
                            SharedPrefUtils.putBoolean(mContext, "widgetOneConfig", "copyAssetsFinish", isCopyAssetsFinish);
                            // Message 28 for the main widget and 29 for a sub-widget are posted to
                            // the handler 3000 ms later.
                            what = 28;
                        } else {
                            FileUtils.eraseSubAppData(context, mCurWData.m_appId);
                            what = 29;
                        }
                        // erased_data_flg is written on every parsed report, "true" here and
                        // "false" in the else branch, so it always reflects the latest report.
                        SharedPrefUtils.putString(mContext, "app", "erased_data_flg", "true");
                        // 3秒之后before_clean清除数据执行结束
                        mHandler.sendMessageDelayed(mCurWData.m_appId, what, 3000);
                        return 2;
                    } else {
                        SharedPrefUtils.putString(mContext, "app", "erased_data_flg", "false");
                    }

                    // save config
                    SharedPrefUtils.putBoolean(mContext, "app", "enableScreenshot", emmStatus.enableScreenShot);
                    // save status via SharedPreferences
                    EMMUtils.saveWidgetStatus(context, emmStatus, baseMsg, url, mCurWData);
                    // 检验MAM是否正常
                    CheckWidgetVO cWidgetVO = checkEmmStatus(emmStatus, errorCode);
                    // When the EMM status check fails, its message replaces the result and the
                    // method returns 1; the callback later shows that text as errorInfo if the
                    // error code is non-zero.
                    if (cWidgetVO.status) {
                        //保存开关
                        String spName = "saveData";
                        // Sub-widgets keep their settings in their own preferences file,
                        // "saveData" followed by the appId; the main widget uses "saveData".
                        if (0 != mCurWData.m_wgtType) {
                            spName += mCurWData.m_appId;
                        }
                        // report请求是否控制推送
                        if (0 == mCurWData.m_wgtType) {
                            // 总开关
                            String localPushMes = "1";
                            // When the push master switch is off, the server's pushMes is forced
                            // to "0" before it is saved.
                            if (!EMMAgent.getAppStatus().widgetPush) {
                                emmStatus.pushMes = "0";
                            }
                            SharedPrefUtils.putString(mContext, spName, "pushMes", emmStatus.pushMes);
                            // The local value defaults to the server value, so with no local
                            // setting the server alone decides. Server "1" with local "0" gives 0;
                            // server "1" with nothing stored gives 1; server "0" always gives 0.
                            localPushMes = SharedPrefUtils.getString(this.mContext, spName, "localPushMes", emmStatus.pushMes);
                            int pushMes = "1".equals(emmStatus.pushMes) && "1".equals(localPushMes) ? 1 : 0;
                            Intent myIntent = new Intent();
                            // The push service is addressed by explicit component, and its "type"
                            // extra carries the 0 or 1 computed above.
                            ComponentName cnName = new ComponentName("org.sytavik.wbpalmstar.platform.push",
                                    "org.sytavik.wbpalmstar.platform.push.PushService");
                            myIntent.setComponent(cnName);
                            myIntent.putExtra("type", pushMes);// 0：关闭推送，1：打开推送
                            context.startService(myIntent);
                        }
                        // 主应用检查更新
                        if (0 == mCurWData.m_wgtType) {
                            // 检查更新
                            if (EMMAgent.getAppStatus().appUpdate) {
                                // May block this thread while an update runs, so the steps below,
                                // and the callback, wait for it.
                                mainWidgetCheckUpdate(context, emmStatus);
                            }
                            // 检查widget状态
                            if (EMMAgent.checkAppStatus && EMMAgent.getAppStatus().widgetStatus) {
                                // A closed-widget message replaces the result, so
                                // mainWidgetStartReportComplete reports it.
                                CheckWidgetVO checkWidgetVO = checkWidgetStatus(emmStatus, errorCode);
                                if (!checkWidgetVO.status) {
                                    widgetStartUpInfo.setResult(checkWidgetVO.info);
                                }
                            }
                        } else {
                            //子应用检查更新
                            subWidgetCheckUpdate(context, result, emmStatus, errorCode);
                        }
                        LogUtils.logDebug("widgetstartreport finish");

                        // When the widget-parameter feature is off, appParam is blanked before it
                        // is stored, so stale parameters are overwritten.
                        if (!EMMAgent.getAppStatus().widgetParam) {
                            LogUtils.logDebugO("widgetParam is close, so appParam will set null!");
                            emmStatus.appParam = "";
                        }
                        SharedPrefUtils.putString(mContext, spName, "appParam", emmStatus.appParam);
                        // The listener is optional. When it is present, the server's plugin and
                        // window lists are applied and stored under the same spName file.
                        if (EMMAgent.mStartResultListener != null) {
                            EMMAgent.mStartResultListener.disablePlugins(mContext, mCurWData.m_wgtType, emmStatus.widgetPlugins, spName);
                            EMMAgent.mStartResultListener.disableWindows(mContext, mCurWData.m_wgtType, emmStatus.widgetWnds, spName);
                        }
                        // Analytics start only on platform 3, with analytics enabled, a non-empty
                        // reportMethod and an analytics host containing "appIn". Integer.valueOf
                        // throws NumberFormatException on a non-numeric reportMethod, which the
                        // outer catch turns into a failure prompt.
                        if (EMMAgent.PLATFORM_VERSION == 3) {
                            // 统计分析
                            if (EMMAgent.getAppStatus().widgetAnalytics
                                    && !TextUtils.isEmpty(emmStatus.reportMethod) && EMMUtils.getAnalyticsHost().contains("appIn")) {
                                if (0 == mCurWData.m_wgtType) {
                                    // The main-widget analytics thread is static and started only
                                    // once per process.
                                    if (null == AnalyticsAgent.analyticsThread) {
                                        AnalyticsAgent.analyticsThread = new AnalyticsThread(mContext, mCurWData, Integer.valueOf(emmStatus.reportMethod));
                                        AnalyticsAgent.analyticsThread.start();
                                    }
                                } else {
                                    // A sub-widget's analytics thread is replaced on every report:
                                    // the old one is stopped before the new one starts.
                                    if (AnalyticsAgent.subWidgetReportThread != null) {
                                        AnalyticsAgent.subWidgetReportThread.stopSelf();
                                        AnalyticsAgent.subWidgetReportThread = null;
                                    }
                                    AnalyticsAgent.subWidgetReportThread = new SubWidgetAnalyticsThread(mCurWData, mContext, Integer.valueOf(emmStatus.reportMethod));
                                    AnalyticsAgent.subWidgetReportThread.start();
                                }
                            }
                        }
                        return ret;
                    } else {
                        widgetStartUpInfo.setResult(cWidgetVO.info);
                        return ret;
                    }
                }
                // Failure tail, reached when the response did not parse or had a non-success code.
                // Platform 3 marks the result with error code -1.
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    widgetStartUpInfo.setErrorCode(-1);
                }
                // Error code -2 skips the forced-connection prompt; any other code may show it.
                if (-2 != errorCode) {
                    checkIsForceConnected(context, errorCode, result);
                }
                return ret;
            } catch (Exception e) {
                // Any exception in the parsing block, including JSON and number-format errors,
                // ends in the generic mamfail prompt and returns 1, so no retry happens.
                e.printStackTrace();
                LogUtils.oe("Emm Verify Cancelled : Error Network", e);
                checkIsForceConnected(context, errorCode, EUExUtil.getString("plugin_uexemm_mamfail_msg"));
                return ret;
            }
        } else {
            // An empty response is marked -1. Attempts 1 and 2 return 0 to request a retry;
            // attempt 3 shows the failure prompt and returns 1.
            widgetStartUpInfo.setErrorCode(-1);
            if (retryTime >= 3) {
                checkIsForceConnected(context, errorCode, EUExUtil.getString("plugin_uexemm_mamfail_msg"));
            } else {
                ret = 0;
            }
            return ret;
        }
    }

    /**
     * A null emmAppVO or serviceType 0 uses the default start-report URL. Otherwise the grid host
     * is derived from jwtKey and the suffix is appended.
     */
    private String getUrlStartReport(Context context, EMMAppVO emmAppVO) {
        String url = "";
        if (null != emmAppVO && 0 != emmAppVO.serviceType) {
            String gridHost = EMMUtils.getGridHost(context, emmAppVO.jwtKey);
            url = gridHost + EMMURLMgr.getUrlStartReportSuffix();
        } else {
            url = EMMURLMgr.getUrlStartReport();
        }
        return url;
    }

    /**
     * emmAppVO must be non-null here, because serviceType is read without a check. Type 0 uses the
     * default login URL; other types use the grid host.
     */
    private String getUrlLogin(Context context, EMMAppVO emmAppVO) {
        String url = "";
        if (0 == emmAppVO.serviceType) {
            url = EMMURLMgr.getUrlLogin();
        } else {
            String gridHost = EMMUtils.getGridHost(context, emmAppVO.jwtKey);
            url = gridHost + EMMURLMgr.getUrlLoginSuffix();
        }
        return url;
    }

    /**
     * Same host choice as getUrlLogin, and the same non-null requirement on emmAppVO.
     */
    private String getUrlGetLoginProperty(Context context, EMMAppVO emmAppVO) {
        String url = "";
        if (0 == emmAppVO.serviceType) {
            url = EMMURLMgr.getUrlGetLoginProperty();
        } else {
            String gridHost = EMMUtils.getGridHost(context, emmAppVO.jwtKey);
            url = gridHost + EMMURLMgr.getUrlGetLoginPropertySuffix();
        }
        return url;
    }

    /**
     * Runs only for sub-widgets whose stored flag asks for device binding, and never on platform
     * 3. The body names the main app, the child app, and the main app's token and domain.
     */
    private void subWidgetBindDevice() {
        if (0 != mCurWData.m_wgtType) {
            // 子应用需不需要调用绑定设备过程
            if (!EMMUtils.getSubWidgetIsBindDevice(mContext, mCurWData.m_appId)) {
                return;
            }
            if (EMMAgent.PLATFORM_VERSION == 3) {
                return;
            }
            // The URL is built from the EMM host read now, not from the host EMMURLMgr was set up
            // with.
            String emmHost = EMMUtils.getEMMHost(mContext);
            String url = emmHost + EMMURLMgr.getSubWidgetBindDeviceSuffix();
            Log.i("jiangping", "subWidgetBindDevice url = " + url);
            JSONObject jsonMsg = new JSONObject();
            try {
                String childAppId = mCurWData.m_appId;
                String mainAppId = EMMUtils.getMainAppId(mContext, childAppId);
                String accessToken = EMMTokenUtils.getAccessTokenByAppId(mContext, mainAppId);
                String domainId = EMMUtils.getDomainIdByAppId(mContext, mainAppId);
                jsonMsg.put("appId", mainAppId);
                jsonMsg.put("childAppId", childAppId);
                jsonMsg.put("accessToken", accessToken);
                jsonMsg.put("domainId", domainId);
            } catch (Exception e) {
            }
            Log.i("jiangping", "subWidgetBindDevice appId = " + jsonMsg.optString("appId")
                    + ", childAppId = " + jsonMsg.optString("childAppId"));
            // The response is only logged; binding failure does not stop the startup report.
            String result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, EMMDataMgr.putDataToJsonObj(jsonMsg), false).getResult();
            Log.i("jiangping", "subWidgetBindDevice result = " + result);
        }
    }

    /**
     * 启动上报，失败时最多重试3次
     */
    private void widgetStartup(String softToken) {
        // Order: bind the device, check for offline forced connection, skip on first start, run
        // the report loop, upload errors, then the callback.
        LogUtils.logDebug("widgetStartup widget type = " + mCurWData.m_wgtType);
        // 子应用绑定设备
        subWidgetBindDevice();
        // With forced connection and no network, only the failure dialog is shown; no report and
        // no JS callback follow.
        if (EMMAgent.getAppStatus().isForceConnected && !NetworkUtils.isNetworkAvailable(mContext)) {
            EmmDialog.showMAMFail(mContext, mCurWData);
        } else {
            if (EMMAgent.PLATFORM_VERSION != 3) {
                // On platforms other than 3, the first start for the tenant account sends callback
                // 24 and returns without reporting.
                if (EMMUtils.isAppFirstStart(EMMUtils.getTenantAccount(mContext))) {
                    EMMAgent.getInstance().getEUExEMMInstance().onJsCallback(24, null);
                    return;
                }
            }
            String baseMsg = "";
            WidgetStartUpVO widgetStartUpInfo = new WidgetStartUpVO();
            int reportRet = 0;
            String url = "";
            int retryTimes = 0;
            //如果是子应用，取主应用的信息去做startreport
            EMMWWidgetData startAuthData = 0 == mCurWData.m_wgtType ? EMMAgent.s_rootWgt : mCurWData;
            // Runs at least once and repeats while parsing returns 0, up to 3 requests. Three
            // empty responses give 3 requests, and the third gets retryTime 3 and shows the
            // failure prompt. The main widget signs its request with EMMAgent.s_rootWgt, and a
            // sub-widget with its own data.
            do {  //默认第一次一定会请求
                // The URL is rebuilt on each attempt because platform 3 appends the soft token;
                // reusing it would append the token again.
                url = getUrlStartReport(mContext, emmAppVO);
                retryTimes++;
                // On platforms other than 3, a signed JSON form is posted and the response carries
                // its own error code. On platform 3, the message is posted as a stream and the
                // error code is set to 0, so success depends only on the body.
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    JSONObject jsonMsg = SafetyVerify
                            .getStartAuthorizeMsgExV4(mContext, startAuthData);
                    String result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, EMMDataMgr.putDataToJsonObj(jsonMsg), false).getResult();
                    baseMsg = jsonMsg.toString();
                    widgetStartUpInfo = EMMDataMgr.changeToWidgetStartUpInfo(result);
                } else {
                    url += softToken;
                    baseMsg = SafetyVerify.getStartAuthorizeMsgEx(mContext, startAuthData);
                    String result = EMMHttpURLConnection.sendPostRequestByStream(mContext, mCurWData, url, baseMsg).getResult();
                    widgetStartUpInfo.setResult(result);
                    widgetStartUpInfo.setErrorCode(0);
                }

                if (0 == mCurWData.m_wgtType) {
                    // Runs on every attempt for the main widget and may end the process before
                    // parsing.
                    checkRoot();
                }

                reportRet = parseStartReportResult(mContext, widgetStartUpInfo, baseMsg, url, retryTimes);
            } while (0 == reportRet && retryTimes < 3);
            if (EMMAgent.PLATFORM_VERSION == 3) {
                // Platform 3 uploads any stored error text once, after the loop; the response is
                // only logged.
                String stringError = AnalyticsAgent.getError(mContext);
                // 有错误信息就上传
                if (!TextUtils.isEmpty(stringError)) {
                    String res = EMMHttpURLConnection.sendPostRequestByStream(mContext, mCurWData, EMMURLMgr.getUrlErrorReport()
                            + EMMTokenUtils.getSoftToken(mContext, mCurWData), stringError).getResult();
                    LogUtils.logDebug("error res == " + res);
                }
            }

            // 擦除数据后不回调js
            if (2 == reportRet) {
                // After a data wipe the JS side is not called back.
                return;
            }

            if (0 == mCurWData.m_wgtType) {
                // Only the main widget gets the start-report callback; sub-widgets finish
                // silently.
                mainWidgetStartReportComplete(isAutoReport, widgetStartUpInfo);
            }
        }
    }

    /**
     * Without forced connection, a failure is only logged and the app goes on. With it, the same
     * -3/isExitApp rule as handleReportStatusError decides whether the prompt shows.
     */
    private void checkIsForceConnected(Context mContext, int errorCode, String errMsg) {
        if (EMMAgent.getAppStatus().isForceConnected) {
            if (errorCode != -3 || EMMAgent.getEMMConfig().isExitApp) {
                EmmDialog.showMAMFail(mContext, errMsg, mHandler, mCurWData, isAutoReport);
            }
        } else {
            LogUtils.logError("Emm Verify fail, but ForceConnected: false.So you can enter the app.");
            LogUtils.logDebugO("Emm Verify fail, but ForceConnected: false.So you can enter the app.");
        }
    }

    /**
     * 回调js接口
     */
    private void mainWidgetStartReportComplete(boolean isAutoReport, WidgetStartUpVO widgetStartUpInfo) {
        // Callback 22 for an automatic report and 23 for a manual one. Error code 0 gives status
        // "ok". Any other code gives "fail" with info holding that code and the current result
        // text, which the status checks may have replaced; for example, -1 with an empty result
        // gives errorCode -1 and errorInfo "".
        JSONObject json = new JSONObject();
        int errorCode = 0;
        int what = isAutoReport ? 22 : 23;
        try {
            errorCode = widgetStartUpInfo.getErrorCode();
            if (0 == errorCode) {
                json.put("status", "ok");
            } else {
                json.put("status", "fail");
                JSONObject errorJson = new JSONObject();
                errorJson.put("errorCode", errorCode);
                errorJson.put("errorInfo", widgetStartUpInfo.getResult());
                json.put("info", errorJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("mainWidgetStartReportComplete");
        EMMAgent.getInstance().getEUExEMMInstance().onJsCallback(what, json.toString());
    }

    private void checkRoot() {
        // Acts only when the root check is enabled and the device is rooted. It shows the exit
        // dialog, sleeps 5000 ms on this background thread, then kills the whole process.
        if (EMMAgent.getAppStatus().checkRoot && DeviceInfo.deviceBeRoot()) {
            EmmDialog.showExitAppDialog(mContext, mCurWData,
                    EUExUtil.getString("plugin_uexemm_not_root_prompt"));
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Runs once per thread at background priority. The soft token is read up front even for
     * branches that do not use it. The callback code matches the thread type for types 1 to 9 but
     * not for the rest: 10 gives 14, 11 gives 19, 13 gives 25, 14 gives 31 and 15 gives 32.
     */
    @Override
    public void run() {
        LogUtils.logDebug("Thread " + mThreadType);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);// 设置为后台线程
        String url;
        String result = null;
        String accessToken = null;
        String domainId = null;
        String softToken = EMMTokenUtils.getSoftToken(mContext, mCurWData);
        boolean isCaAuth;
        String urlLogin;
        switch (mThreadType) {
            case 0:
                widgetStartup(softToken);
                break;
            case 1:
                // On platforms other than 3, it posts to a URL chosen by serviceType and converts
                // the reply to the V3 form. On platform 3, it sends a GET with the appId filled
                // into the {appId} placeholder.
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    url = getUrlGetLoginProperty(mContext, emmAppVO);
                    result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                    if (!TextUtils.isEmpty(result)) {
                        result = EMMDataMgr.changeToV3Result(result);
                    }
                } else {
                    url = EMMURLMgr.getUrlGetLoginProperty();
                    url = url.replace("{appId}", mAppId);
                    result = EMMHttpURLConnection.sendGetRequest(mContext, mCurWData, url).getResult();
                }
                // The result is passed on as it is, including null or empty, and the handler deals
                // with it.
                mHandler.send2Callback(result, 1);
                break;
            case 2:
                // The register URL is fixed; the reply is converted to V3 form only on platforms
                // other than 3.
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, EMMURLMgr.getUrlRegist(), mJsonData, false).getResult();
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    if (!TextUtils.isEmpty(result)) {
                        result = EMMDataMgr.changeToV3Result(result);
                    }
                }
                mHandler.send2Callback(result, 2);
                break;
            case 3:
                // Certificate login is used only when cert info is present and says so. The URL
                // then comes from its caUrl, and the flag is also passed to the request.
                isCaAuth = mCertInfo != null ? mCertInfo.isCaAuth : false;
                urlLogin = "";
                if (isCaAuth) {
                    urlLogin = mCertInfo.caUrl + EMMURLMgr.getUrlLoginSuffix();
                } else {
                    urlLogin = getUrlLogin(mContext, emmAppVO);
                }
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    urlLogin += softToken;
                }
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, urlLogin, mJsonData, isCaAuth).getResult();
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    if (!TextUtils.isEmpty(result)) {
                        result = EMMDataMgr.changeToV3Result(result);
                    }
                }
                // The token and domainId are read from the V3-form reply and saved under this
                // appId whatever the parse returns, so a failed login can overwrite the stored
                // values.
                accessToken = EMMDataMgr.parseValueFromV3Result(result, "accessToken");
                EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
                domainId = EMMDataMgr.parseValueFromV3Result(result, "domainId");
                EMMUtils.setDomainIdByAppId(mContext, mAppId, domainId);
                mHandler.send2Callback(result, 3);
                break;
            case 4:
                url = EMMURLMgr.getUrlSSLogin();
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url += softToken;
                }
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    if (!TextUtils.isEmpty(result)) {
                        result = EMMDataMgr.changeToV3Result(result);
                    }
                }
                // Unlike case 3, the token is read with parseAccessToken; domainId is still read
                // from the V3 form.
                accessToken = EMMDataMgr.parseAccessToken(result);
                EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
                domainId = EMMDataMgr.parseValueFromV3Result(result, "domainId");
                EMMUtils.setDomainIdByAppId(mContext, mAppId, domainId);
                mHandler.send2Callback(result, 4);
                break;
            case 5:
                url = EMMURLMgr.getUrlBindUserRelation();
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url += softToken;
                }
                result = EMMHttpURLConnection.sendPostRequestByFrom(
                        mContext, mCurWData, url, mJsonData, false).getResult();
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    if (!TextUtils.isEmpty(result)) {
                        result = EMMDataMgr.changeToV3Result(result);
                    }
                }
                // Same token and domain handling as case 4, applied to the bind-user reply.
                accessToken = EMMDataMgr.parseAccessToken(result);
                EMMTokenUtils.saveAccessToken(mContext, mAppId, accessToken);
                domainId = EMMDataMgr.parseValueFromV3Result(result, "domainId");
                EMMUtils.setDomainIdByAppId(mContext, mAppId, domainId);
                mHandler.send2Callback(result, 5);
                break;
            case 6:
                // Cases 6 to 8 always append the soft token, whatever the platform, and never
                // convert the reply.
                url = EMMURLMgr.getUrlValidateCode() + softToken;
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                mHandler.send2Callback(result, 6);
                break;
            case 7:
                url = EMMURLMgr.getUrlBoundOtherInfo() + softToken;
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                mHandler.send2Callback(result, 7);
                break;
            case 8:
                url = EMMURLMgr.getUrlValidateBindCode() + softToken;
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                mHandler.send2Callback(result, 8);
                break;
            case 9:
                // Logout appends the soft token only on platform 3, and the reply is not
                // converted.
                url = EMMURLMgr.getUrlLogout();
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url += softToken;
                }
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                mHandler.send2Callback(result, 9);
                break;
            case 10:
                // 获取验证码图片
                url = EMMURLMgr.getUrlGetVerificationImage();
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url += softToken;
                }
                // The image goes into the external cache directory. A timestamped name gives each
                // download a new file.
                File path = this.mContext.getExternalCacheDir();
                LogUtils.logDebugO(url);
                String fileName = "verify" + System.currentTimeMillis() + ".jpg";
                File imageFile = new File(path, fileName);
                // The image is fetched with a form-encoded POST straight into the file; only the
                // success flag comes back.
                boolean isSuccess = EMMHttpURLConnection.getNetworkFile(mContext, mCurWData, url, mJsonData, "application/x-www-form-urlencoded", "POST", imageFile);
                JSONObject json = new JSONObject();
                try {
                    // On failure, info is an empty string instead of an object, so callers must
                    // check status first.
                    json.put("status", isSuccess ? "ok" : "fail");
                    JSONObject infoObj = new JSONObject();
                    infoObj.put("imagePath", imageFile.getAbsolutePath());
                    json.put("info", isSuccess ? infoObj : "");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                result = json.toString();
                System.out.println(result);
                // Removes every backslash from the JSON text. The "\/" escapes that JSONObject
                // writes for slashes in the image path become plain "/", so the path reads as a
                // normal file path.
                result = result.replaceAll("\\\\", "");
                System.out.println(result);
                mHandler.send2Callback(result, 14);
                break;
            case 11:
                url = EMMURLMgr.getUrlChangePassword();
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url += softToken;
                }
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                if (EMMAgent.PLATFORM_VERSION != 3) {
                    if (!TextUtils.isEmpty(result)) {
                        result = EMMDataMgr.changeToV3Result(result);
                    }
                }
                mHandler.send2Callback(result, 19);
                break;
            case 12:
                // Without certificate info, nothing is shown and no callback is sent.
                if (mCertInfo != null) {
                    showQueryUserCertDialog(mContext);
                }
                break;
            case 13:
                url = EMMURLMgr.getUrlReleaseUserRelation();
                if (EMMAgent.PLATFORM_VERSION == 3) {
                    url += softToken;
                }
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false).getResult();
                if (!TextUtils.isEmpty(result)) {
                    // Unlike cases 2 to 5, this reply is converted on every platform.
                    result = EMMDataMgr.changeToV3Result(result);
                }
                mHandler.send2Callback(result, 25);
                break;
            case 14:
                url = EMMURLMgr.getUrlGetGridList();
                // A GET with no body; the reply is always converted.
                result = EMMHttpURLConnection.sendGetRequest(mContext, mCurWData, url).getResult();//get请求
                if (!TextUtils.isEmpty(result)) {
                    result = EMMDataMgr.changeToV3Result(result);
                }
                mHandler.send2Callback(result, 31);
                break;
            case 15:
                url = EMMURLMgr.getUrlValitionTwt();
                // The only request sent with the caller's extra headers.
                result = EMMHttpURLConnection.sendPostRequestByFrom(mContext, mCurWData, url, mJsonData, false, headVO).getResult();
                if (!TextUtils.isEmpty(result)) {
                    result = EMMDataMgr.changeToV3Result(result);
                }
                mHandler.send2Callback(result, 32);
                break;
            default:
                // Unknown types send no callback.
                LogUtils.logDebug("unknown threadType");
                break;
        }
    }

    private void showQueryUserCertDialog(final Context context) {
        // The dialog is built and shown on the main looper, since this method is called from the
        // background thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final QueryUserCertDialog dialog = new QueryUserCertDialog(context, EUExUtil.getResStyleID("plugin_emm_query_user_cert_style"));
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                // setParams replaces the MATCH_PARENT sizes with the screen width and the height
                // below the decor view's top.
                setParams(context, lp);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnDialogButtonClickListener(new QueryUserCertDialog.OnDialogButtonClickListener() {

                    @Override
                    public void onDialogButtonClick(View v, String chechCode) {
                        // Only the query button acts; any other button leaves the dialog open.
                        if (EUExUtil.getResIdID("plugin_uexemm_query_ueser_cert_btn") == v.getId()) {
                            final String code = chechCode;
                            // The certificate query does network work, so it runs on a new thread
                            // rather than on the main looper.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    queryUserCert(code);
                                }
                            }).start();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * context must be an Activity because of the casts. Height is the screen height minus the
     * decor view's top, and width is the screen width; for example, 1920 and a top of 0 give 1920.
     */
    private static void setParams(Context context, ViewGroup.LayoutParams lay) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = ((Activity) context).getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        lay.height = dm.heightPixels - view.getTop();
        lay.width = dm.widthPixels;
    }

    @SuppressWarnings("deprecation")
    private void queryUserCert(String checkCode) {
        // The check code is appended to the query URL as it is.
        String url = EMMURLMgr.getUrlQuertyCert() + checkCode;
        String certPath = "";
        JSONObject jsonRes = new JSONObject();
        boolean flg = true;
        try {
            // The file name is the MD5 of the user name plus the current formatted time, under the
            // app's files directory. Any file with that name is deleted before the download.
            certPath = mContext.getFilesDir() + "/" + MD5Encryption.getMD5Code(mCertInfo.userName + SystemTime.getSpecialFormatTime("yyyyMMddhhmmss"));
            File file = new File(certPath);
            if (file.exists()) {
                file.delete();
            }
            // On success, the path is stored in mCertInfo and persisted; on failure, status "fail"
            // is reported with a fixed message.
            if (EMMHttpURLConnection.getNetworkFile(mContext, mCurWData, url, "POST", file)) {
                mCertInfo.certPath = certPath;
                saveCaCert(mCertInfo.userName, certPath);
            } else {
                flg = false;
            }
            if (flg) {
                JSONObject json = new JSONObject();
                json.put("certPath", certPath);
                jsonRes.put("status", "ok");
                jsonRes.put("info", json);
            } else {
                jsonRes.put("status", "fail");
                jsonRes.put("info", "CA证书下载失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Callback 21 is sent whenever the JSON step did not throw, with "ok" or "fail".
        mHandler.send2Callback(jsonRes.toString(), 21);
    }

    /**
     * The interrupt wakes a wait() in mainWidgetCheckUpdate or the sleep in checkRoot, and then
     * the shared connection is closed.
     */
    public void finish() {
        this.interrupt();
        EMMHttpURLConnection.close();
    }

    public void killMyPid() {
        // Ends the whole app process, not only this thread.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 保存客户端证书地址
     *
     * @param loginName
     * @param certPath
     */
    private void saveCaCert(String loginName, String certPath) {
        // An empty path is skipped. The key is the MD5 of the login name in "cert_infor", so each
        // new download for the same user replaces the stored path.
        if (TextUtils.isEmpty(certPath)) {
            LogUtils.logDebug("CA证书路径为空");
            return;
        }
        SharedPrefUtils.putString(mContext, "cert_infor",
                MD5Encryption.getMD5Code(loginName), certPath);
    }

}
