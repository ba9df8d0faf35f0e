/*
 * Puts the Topsec VPN behind IConnectionManager. init loads the VPN config and then throws a
 * RuntimeException that carries TopsecConstants.STR_CODE_ERROR_TIP. connection and reConnection
 * share connectionImpl. When the network is down and offline use is off, it opens the VPN settings
 * and shows a toast. Otherwise it shows the wait screen if VPN and the wait feature are enabled.
 */
package com.ue.oa.module.connection.topsec;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.ue.jsyc.R;
import com.ue.oa.module.connection.ConnectionListening;
import com.ue.oa.module.connection.IConnectionManager;
import com.ue.oa.module.connection.NetworkUtils;
import com.ue.oa.module.connection.common.VPNConstants;
import com.ue.oa.module.connection.common.VPNUtil;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

public class TopsecVPNManager implements IConnectionManager {

    private static final String TAG = TopsecVPNManager.class.getSimpleName();
    private static ResourceUtils utils = ResourceUtils.getInstance();

    @Override
    public void init(Context context) {
        String message = "[SangforVPNManager-init()]" + " VPNEnable=" + VPNUtil.isVPNEnable();
        LogUtil.printVPNLog(message);

        VPNUtil.initVPNConfig(context);

        // Every call reaches this throw after initVPNConfig has run, so the config is loaded even
        // though init never returns normally.
        throw new RuntimeException(TopsecConstants.STR_CODE_ERROR_TIP);
    }

    @Override
    public void connection(Context context, ConnectionListening listening) {
        connectionImpl(context, listening, false);
    }

    @Override
    public void reConnection(Context context, ConnectionListening listening) {
        connectionImpl(context, listening, true);
    }

    private void connectionImpl(Context context, ConnectionListening listening, boolean logoutFlag) {
        Log.i(TAG, "connectionImpl() context = " + context);

        if (context == null) {
            return;
        }

        // Same offline rule as the Sangfor manager, but no status code is raised and the listener
        // is never registered here.
        if (!NetworkUtils.checkNetwork(context) && !VPNConstants.FEATURE_VPN_OFFLINE) {
            setting(context, false, listening);

            // 设置状态
            String content = SystemUtils.getString(context, utils.getStringId(R.string.network_unavailable));
            VPNUtil.displayToast(context, TAG, content);
        } else {
            // No login is started on this path; the only action is the wait screen.
            if ( VPNUtil.isVPNEnable()) {
                /* 启动VPN前的等待动画 */
                if ( VPNConstants.FEATURE_VPN_CONNECT_WAIT ) {
                    VPNUtil.startVPNWaitActivity(context);
                }
            }
        }
    }

    @Override
    public void setting(Context context, boolean connection, ConnectionListening listening) {
        Log.i(TAG, "delay setting() context = " + context);

        // Always opens the VPN settings screen with true, whatever the connection flag or listener
        // passed in.
        VPNUtil.startVPNSetting(context, true);
    }

    @Override
    public void close(Context context, ConnectionListening listening) {
    }

    @Override
    public void destroy(Context context) {
    }

    public static void addProxyWebView(WebView webview) {
    }

    public static void removeProxyWebView(WebView webview) {
    }
}
