/*
 * Exposes MDM operations to the web layer through public methods that take String[] and start
 * MDMService or MDMLocationService with an action string, sometimes adding the current widget's
 * appId. Results come back asynchronously as broadcasts, which CallbackHandler turns into
 * Messages, and mHandler maps each one to a jsCallback on a uexMDM.cb* name or to a dialog. Only
 * login, restrictMEM and checkIsNeedVerifyCode register that receiver, so the results of
 * backupContacts and restoreContacts reach JS only after one of those has run. Both exit paths
 * show a non-cancelable dialog, then call clean and kill the process.
 */
package org.sytavik.wbpalmstar.plugin.uexMDM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexMDM.util.LogUtils;

public class EUExMDM extends EUExBase {

    public static final String TAG = "uexMDM";
    /**
     * These are the function names handed to jsCallback, and the web side receives each result
     * under the matching name.
     */
    public static final String function_cbOnCrossChanged = "uexMDM.cbOnCrossChanged";
    public static final String function_cbLogin = "uexMDM.cbLogin";


    public static final String function_cbBackupContacts = "uexMDM.cbBackupContacts";
    public static final String function_cbRestoreContacts = "uexMDM.cbRestoreContacts";

    /**
     * 通过获取的标识判断是否允许应用运行
     */
    public static final String function_cbRestrictMEM = "uexMDM.cbRestrictMEM";

    /**
     * 通过获取是否需要输入验证码来决定是否允许应用运行
     */
    public static final String function_cbCheckIsNeedVerifyCode = "uexMDM.cbCheckIsNeedVerifyCode";


    /**
     * 返回设备标识
     */
    public static final String function_cbGetDeviceIdentifier = "uexMDM.cbGetDeviceIdentifier";

    /**
     * It is created lazily by initCallbackBroadCast and unregistered in destroy, so it stays null
     * until a registering method is called.
     */
    private CallbackHandler callback;

    public EUExMDM(Context context, EBrowserView inParent) {
        super(context, inParent);
        Log.i(TAG, "constructor");
    }

    /**
     * This returns true without releasing anything, because the broadcast receiver is released in
     * destroy instead.
     */
    @Override
    protected boolean clean() {
        Log.i(TAG, "clean");
        return true;
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy");
        // The null check is needed because callback is null when no registering method ever ran.
        if (callback != null) {
            callback.clean();
        }
        super.destroy();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler;

    /**
     * This is idempotent. The first call builds mHandler and registers one CallbackHandler, and
     * later calls find mHandler set and do nothing, so repeated login or restrictMEM calls never
     * stack receivers.
     */
    private void initCallbackBroadCast() {
        if (mHandler == null) {
            // The no-argument Handler constructor binds to the calling thread's Looper, so
            // messages are handled on whichever thread first calls this method. The dialog built
            // in the verify-code branch relies on that being the UI thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == CallbackHandler.WHAT_CBONCROSSCHANGED) {
                        // arg1 carries the status that CallbackHandler parsed, and obj carries the
                        // message text.
                        jsCallback(function_cbOnCrossChanged, msg.arg1, 0, (String) msg.obj);
                    } else if (msg.what == CallbackHandler.WHAT_CBLOGIN) {
                        LogUtils.i("MDM", "login");
                        jsCallback(function_cbLogin, 0, 0, "");
                    } else if (msg.what == CallbackHandler.WHAT_APPEXIST) {
                        exitApp((String) msg.obj);
                    } else if (msg.what == CallbackHandler.WHAT_CBBACKUPCONTACTS) {
                        jsCallback(function_cbBackupContacts, 0, 2, (String) msg.obj);
                    } else if (msg.what == CallbackHandler.WHAT_CBRESTORECONTACTS) {
                        jsCallback(function_cbRestoreContacts, 0, 2, (String) msg.obj);
                    } else if (msg.what == CallbackHandler.WHAT_CBISRESTRICTMEM) {
                        jsCallback(function_cbRestrictMEM, 0, 2, (String) msg.obj);
                    } else if (msg.what == CallbackHandler.WHAT_CBCHECKISNEEDVERIFYCODE) {
                        // Three values are recognised. "1" means a code is required and opens the
                        // input prompt, while "0" and "2" are forwarded unchanged to JS. Any other
                        // value, including null, produces no callback.
                        String isRestrict = (String) msg.obj;
                        if ("1".equals(isRestrict)) {
                            // 如果需要验证码 弹出验证码输入框 输入验证码进行验证
                            showInputCheckCode();
                        } else if ("0".equals(isRestrict)) { // 不需要验证码 直接运行
                            jsCallback(function_cbCheckIsNeedVerifyCode, 0, 2, isRestrict);
                        } else if ("2".equals(isRestrict)) {
                            jsCallback(function_cbCheckIsNeedVerifyCode, 0, 2, isRestrict);
                        }
                    } else if (msg.what == CallbackHandler.WHAT_CBCHECKVERIFYCODE) {
                        String isSuccess = (String) msg.obj;
                        // A need-check "1" never reaches JS, so JS sees "1" on this name only
                        // after a successful verification.
                        if ("1".equals(isSuccess)) {
                            jsCallback(function_cbCheckIsNeedVerifyCode, 0, 2, "1");  // 验证码验证成功
                        } else {
                            AlertDialog.Builder tDialog = new AlertDialog.Builder(
                                    mContext);
                            tDialog.setCancelable(false);
                            tDialog.setTitle(
                                    "\u63d0\u793a");
                            tDialog.setMessage(
                                    "\u60a8\u8f93\u5165\u7684\u8ba4\u8bc1\u7801\u6709\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
                            tDialog.setPositiveButton("\u786e\u5b9a",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showInputCheckCode();
                                        }
                                    });
                            tDialog.show();
                        }
                    }
                }
            };

            // This unregisters any earlier CallbackHandler before replacing it, so only one
            // receiver feeds mHandler.
            if (callback != null) {
                callback.clean();
            }
            callback = new CallbackHandler(mContext, mHandler);
        }
    }

    public void login(String[] params) {
        LogUtils.o("login");
        // The receiver is registered before the service is started, so a reply broadcast that
        // arrives quickly is not missed.
        initCallbackBroadCast();
        Intent in = new Intent();
        in.putExtra("appId", this.mBrwView.getCurrentWidget().m_appId);
        in.setClass(mContext.getApplicationContext(), MDMService.class);
        in.setAction("mdmLogin");
        mContext.startService(in);
    }

    /**
     * 该方法返回设备标识
     *
     * @param params
     */
    public void getDeviceIdentifier(String[] params) {
        // This is answered synchronously from MDMDeviceManager and does not use the broadcast
        // path.
        String IMEI = MDMDeviceManager.getInstance(mContext).getIMEI();
        jsCallback(function_cbGetDeviceIdentifier, 0, 0, IMEI);
    }

    // 弹出验证码输入框 进行验证码校验
    private void showInputCheckCode() {
        // The work is posted to the UI thread because this may be called from the handler's
        // thread, and the cast requires mContext to be an Activity. Confirm sends the typed code
        // with appId to MDMService as "mdmCheckVerifyCode", and the reply returns as
        // WHAT_CBCHECKVERIFYCODE.
        LogUtils.o("showInputCheckCode");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText editText = new EditText(mContext);
                editText.setTextSize(15);
                AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
                tDialog.setCancelable(false);
                tDialog.setTitle("\u8ba4\u8bc1\u7801");
                tDialog.setView(editText);
                tDialog.setPositiveButton("\u786e\u5b9a",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtils.o("Confirm2CheckVerifyCode");

                                Intent serviceIntent = new Intent("mdmCheckVerifyCode");
                                serviceIntent.setClass(mContext, MDMService.class);
                                serviceIntent.putExtra("appId", mBrwView.getCurrentWidget().m_appId);
                                // The text is read at click time and sent as typed, so an empty
                                // string is also sent.
                                String checkCode = editText.getText().toString();
                                serviceIntent.putExtra("checkCode", checkCode);
                                mContext.startService(serviceIntent);

                            }
                        });
                tDialog.setNegativeButton("\u9000\u51fa",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This requires mContext to be an EBrowserActivity. It removes the
                                // embedded activities and calls clean before killProcess, because
                                // nothing after killProcess runs.
                                LocalActivityManager lm = ((EBrowserActivity) mContext)
                                        .getLocalActivityManager();
                                lm.removeAllActivities();
                                clean();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                tDialog.show();
            }
        });
    }


    public void backupContacts(String[] params) {
        LogUtils.o("backupContacts");
        // Unlike login, this neither registers the receiver nor sends an appId.
        Intent in = new Intent();
        in.setClass(mContext.getApplicationContext(), MDMService.class);
        in.setAction("mdmBackupContacts");
        mContext.startService(in);
    }

    public void restoreContacts(String[] params) {
        LogUtils.o("restoreContacts");
        Intent in = new Intent();
        in.setClass(mContext.getApplicationContext(), MDMService.class);
        in.setAction("mdmRestoreContacts");
        mContext.startService(in);
    }

    public void reportLocation(String[] params) {
        LogUtils.o("reportLocation");
        Intent serviceIntent = new Intent("mdmGetLocation");
        // The location request goes to MDMLocationService with type 1, and this class wires no JS
        // callback for location results.
        serviceIntent.putExtra("mdmLocationType", 1);
        serviceIntent.setClass(mContext, MDMLocationService.class);
        mContext.startService(serviceIntent);
    }

    /**
     * 上报设备网络流量
     *
     * @param params
     */
    public void reportNetworkTraffic(String[] params) {
        LogUtils.o("reportNetworkTraffic");
        // This is fire-and-forget, with no extras and no callback in this class.
        Intent serviceIntent = new Intent("mdmReportNetworkTraffic");
        serviceIntent.setClass(mContext, MDMService.class);
        mContext.startService(serviceIntent);
    }

    public void exitApp(String[] params) {
        LogUtils.o("exitApp");
        // Only the first parameter is used. An empty array leaves message null, so the dialog
        // shows its default text.
        String message = null;
        if (params.length > 0) {
            message = params[0];
        }
        exitApp(message);
    }

    /**
     * 是否能使用该应用
     *
     * @param params
     */
    public void restrictMEM(String[] params) {
        LogUtils.o("restrictMEM");
        initCallbackBroadCast();
        // The reply's isRestricted string is forwarded unchanged to cbRestrictMEM.
        Intent serviceIntent = new Intent("mdmIsRestrictMEM");
        serviceIntent.setClass(mContext, MDMService.class);
        serviceIntent.putExtra("appId", this.mBrwView.getCurrentWidget().m_appId);
        mContext.startService(serviceIntent);
    }

    /**
     * 是否需要输入验证码
     *
     * @param params
     */
    public void checkIsNeedVerifyCode(String[] params) {
        LogUtils.o("checkIsNeedVerifyCode");
        initCallbackBroadCast();
        // The reply is handled by the WHAT_CBCHECKISNEEDVERIFYCODE branch, which either prompts
        // for a code or forwards the value.
        Intent serviceIntent = new Intent("mdmCheckIsNeedVerifyCode");
        serviceIntent.setClass(mContext, MDMService.class);
        serviceIntent.putExtra("appId", this.mBrwView.getCurrentWidget().m_appId);
        mContext.startService(serviceIntent);
    }

    private void exitApp(String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String hintMessage = message;
                // A null or empty message is replaced with the built-in default text.
                if (TextUtils.isEmpty(hintMessage)){
                    hintMessage = "\u8be5\u8bbe\u5907\u4e0d\u5177\u6709\u4f7f\u7528\u672c\u5e94\u7528\u7684\u6743\u9650\uff0c\u8bf7\u9000\u51fa";
                }

                LogUtils.o("exitApp : " + hintMessage);
                AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
                // The dialog is non-cancelable and has only the exit button, so the user cannot
                // keep the app running past it.
                tDialog.setCancelable(false);
                tDialog.setTitle("\u9000\u51fa\u5e94\u7528");
                tDialog.setMessage(hintMessage);
                tDialog.setPositiveButton("\u9000\u51fa",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LocalActivityManager lm = ((EBrowserActivity) mContext)
                                        .getLocalActivityManager();
                                lm.removeAllActivities();
                                clean();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                tDialog.show();
            }
        });
    }
}
