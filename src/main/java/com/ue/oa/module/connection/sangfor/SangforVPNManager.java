/*
 * Wraps the Sangfor SSL VPN behind IConnectionManager. connection and reConnection both go through
 * connectionImpl, which attaches the listener to a lazily created SangforVPNAuth. When there is no
 * network and offline use is off, it reports the failure. Otherwise, if VPN is enabled, it may
 * show the wait screen, starts SIM authentication for type 16, then either logs in or initialises.
 * That one SangforVPNAuth field is the state shared by every instance method; destroy drops it so
 * the next call builds a new one. The static onSimAuthResult routes results from other activities
 * to SangforAuth or the manager's SimAuth.
 */
package com.ue.oa.module.connection.sangfor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.service.auth.SimAuth;
import com.ue.jsyc.R;
import com.ue.oa.activity.LoginActivity;
import com.ue.oa.config.Project;
import com.ue.oa.module.connection.ConnectionListening;
import com.ue.oa.module.connection.IConnectionManager;
import com.ue.oa.module.connection.NetworkUtils;
import com.ue.oa.module.connection.common.VPNConstants;
import com.ue.oa.module.connection.common.VPNUtil;
import com.ue.oa.module.connection.ui.VPNWaitActivity;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * [功 能] 深信服VPN封装器.
 *
 */
public class SangforVPNManager implements IConnectionManager {

    private static final String TAG = SangforVPNManager.class.getSimpleName();
    private static ResourceUtils utils = ResourceUtils.getInstance();

    /**
     * Only logs the enable and SIM flags and hands config loading to VPNUtil.initVPNConfig; it
     * does not create or touch the SangforVPNAuth instance.
     */
    public void init(Context context) {
        String message = "[SangforVPNManager-init()]" + " VPNEnable=" + VPNUtil.isVPNEnable();
        LogUtil.printVPNLog(message + ", SIMType: " + isSIMType());
        VPNUtil.initVPNConfig(context);
    }

    @Override
    public void connection(Context context, ConnectionListening listening) {
        // Passes false, so an already initialised session goes straight to login without logging
        // out first.
        connectionImpl(context, listening, false);
    }

    @Override
    public void reConnection(Context context, ConnectionListening listening) {
        // Passes true, so when VPN_INIT is set the session is logged out with logout(false) before
        // login runs again.
        connectionImpl(context, listening, true);
    }

    /**
     * <pre>
     * 登录VPN.
     * 1. 接入VPN的FEATURE打开,检查接入VPN的过程
     * 2. 接入VPN的FEATURE关闭,不检查接入VPN的过程
     * </pre>
     * 
     * @param logoutFlag
     *            强制退出
     */
    private void connectionImpl(Context context, ConnectionListening listening, boolean logoutFlag) {
        Log.i(TAG, "VPNHelper.doLogin() context = " + context);

        // A null context returns before the listener is registered, so that listener receives
        // nothing from this call.
        if (context == null) {
            return;
        }

        // Registration happens before the network check, so the listener is already attached when
        // the offline branch reports status -3.
        if (listening != null) {
            /* 添加监听事件 */
            getVPNAuth().addObserver(listening);
        }

        // The offline branch runs only when the network check fails and FEATURE_VPN_OFFLINE is
        // false; with the offline feature on, a failed check still falls through to the VPN steps.
        if (!NetworkUtils.checkNetwork(context) && !VPNConstants.FEATURE_VPN_OFFLINE) {
            setting(context, false, listening);

            // 设置状态
            String content = SystemUtils.getString(context, utils.getStringId(R.string.network_unavailable));
            VPNUtil.displayToast(context, TAG, content);
            getVPNAuth().notifyStatusChanged(-3);
        } else {
            if (VPNUtil.isVPNEnable()) {
                /*
                 * 1. 当前未正常启动VPN
                 * 2. 启动VPN前的等待动画
                 * 3. 非双因子类型
                 */
                if ((!SangforVPNAuth.VPN_INIT || !SangforVPNAuth.VPN_CONECTION) && VPNConstants.FEATURE_VPN_CONNECT_WAIT && !isSIMType()) {
                    VPNUtil.startVPNWaitActivity(context);
                }

                // 双因子免盾认证
                if (isSIMType()) {
                    // Uses the static LoginActivity instance rather than the context argument.
                    getVPNAuth().initSim(LoginActivity.getInstance());
                }

                /* 已初始化则直接登录, 否则先初始化 */
                if (SangforVPNAuth.VPN_INIT) {
                    if (logoutFlag) {
                        getVPNAuth().logout(false);
                    }
                    getVPNAuth().login(listening);
                } else {
                    getVPNAuth().init(context, listening);
                }
            }
        }
    }

    /**
     * With the wait feature on and a non-SIM type, the listener is handed to the wait activity
     * after a delay; with the feature off, the user gets either a toast or the VPN settings
     * screen.
     */
    public void setting(Context context, boolean connection, ConnectionListening listening) {
        Log.i(TAG, "delay setting() context = " + context);

        /* 启动VPN前的等待动画 */
        if (VPNConstants.FEATURE_VPN_CONNECT_WAIT) {
            if (!isSIMType()) {
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        // Timer threads have no Looper, so one is prepared here before the wait
                        // activity's setting call runs on this thread.
                        Looper.prepare();
                        VPNWaitActivity waitActivity = VPNWaitActivity.getInstance();
                        if (waitActivity != null) {
                            waitActivity.setting(listening);
                        } else {
                            Looper.myLooper().quit();
                        }
                        // loop() keeps serving the dialog that setting() shows on this thread; with
                        // no wait screen it returns at once, and the cancelled Timer's thread ends.
                        timer.cancel();
                        Looper.loop();
                    }
                };

                // Scheduled once with no period, 1200 ms after setting is called.
                timer.schedule(task, 1200L);
            }
        } else {
            // This project flag picks a failure toast instead of opening the VPN settings screen.
            if (Project.PROJECT_ZHUH_DOUMEN) {
                SystemUtils.showToast(context, "VPN登录失败");
            } else {
                VPNUtil.startVPNSetting(context, true);
            }
        }
    }

    @Override
    public void close(Context context, ConnectionListening listening) {
        getVPNAuth().logout(true);
    }

    @Override
    public void destroy(Context context) {
        // 退出VPN服务
        getVPNAuth().quit();
        // Clearing the field makes the next getVPNAuth call build a fresh SangforVPNAuth; static
        // flags such as VPN_INIT are not touched here.
        vpnAuth = null;
    }

    /* 认证类型16为双因子认证 */
    public static boolean isSIMType() {
        // Returns false whenever VPN is disabled, whatever the configured auth type.
        return VPNUtil.isVPNEnable() && VPNConstants.VPN_AUTH_TYPE == 16;
    }

    private SangforVPNAuth vpnAuth;

    private SangforVPNAuth getVPNAuth() {
        if (vpnAuth == null) {
            vpnAuth = new SangforVPNAuth(this);
        }
        return vpnAuth;
    }

    /**
     * <pre>
     * 其它窗口调用双因子认证结果所使用
     * </pre>
     * 
     * @param requestCode
     * @param data
     */
    public static void onSimAuthResult(IConnectionManager connectionManager, Context context, int requestCode, int resultCode, Intent data) {
        // Cleared first, for every request code, including ones that fall to the default branch.
        SangforVPNAuth.VPN_LOGINING = false;

        LogUtil.printVPNLog("[VPN-onActivityResult1] resultCode=" + resultCode + " requestCode=" + requestCode);

        // simAuth stays null for a non-Sangfor manager, so requests 152 and 153 then do nothing.
        SimAuth simAuth = null;
        if (connectionManager instanceof SangforVPNManager) {
            // 获取SimAuth
            SangforVPNManager connMan = (SangforVPNManager) connectionManager;
            simAuth = connMan.getSimAuth();
        } else {
            LogUtil.printVPNLog("[VPN-onSimAuthResult] connectionManager is not instance of SangforVPNManager");
        }

        switch (requestCode) {
        case 1:
            // L3VPN starts only on success.
            if (Activity.RESULT_OK == resultCode) {
                // Uses the SangforAuth singleton directly, so this case works whichever manager
                // was passed.
                SangforAuth.getInstance().vpnL3vpnStart();
            }
            break;
        case 152:
            if (simAuth != null) {
                simAuth.processInvokeRet(data);
            }
            break;
        case 153:
            if (simAuth != null) {
                simAuth.processSignDataRet(data);
            }
            break;
        case 154:
            // Missing data or a missing extra gives 100; only the value 4 shows the unlock-success
            // toast.
            int reuslt = data != null ? data.getIntExtra("OPR_RESULT", 100) : 100;
            if (reuslt == 4) {
                SystemUtils.showToast(context, "解锁成功");
            }
            break;
        default:
            // Any request code other than 1, 152, 153 or 154 is only logged.
            Log.e(TAG, "activity result is null!");
        }
    }

    /**
     * @return
     * @see com.ue.oa.module.connection.sangfor.SangforVPNAuth
     * @see com.ue.oa.module.connection.sangfor.SangforMyActivity
     */
    public SimAuth getSimAuth() {
        // Goes through getVPNAuth, so asking for SimAuth creates the auth object if destroy
        // cleared it or it never existed.
        return getVPNAuth().getSimAuth();
    }

}
