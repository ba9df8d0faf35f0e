/*
 * Runs the start-up screen. It picks a logo and app name from the project and feature flags, then
 * queues an APK update check on the shared task queue executor and syncs server time. Under
 * FEATURE_APN_VPDN it may open APN selection first and queue the update check later from
 * onActivityResult. When the check reports no update, the flow either opens a VPN connection,
 * whose listener decides whether to continue or to close the screen, or calls start() directly.
 * start() routes the user through startLogin to the main menu, login or welcome screen, then
 * finishes the splash.
 */
package com.ue.oa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.activity.BaseObserverActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.APKHelper;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.FileHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.module.apn.APNHelper;
import com.ue.oa.module.apn.APNWaitActivity;
import com.ue.oa.module.connection.ConnectionListening;
import com.ue.oa.module.connection.common.VPNUtil;
import com.ue.oa.module.connection.sangfor.SangforVPNManager;
import com.ue.oa.user.dao.SettingDAO;
import com.ue.oa.user.service.LoginService;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;

import java.io.File;

import xsf.Result;
import xsf.util.StringHelper;

/**
 * The Class SplashActivity.
 */
public class SplashActivity extends BaseObserverActivity {
    private static final String TAG    = SplashActivity.class.getSimpleName();
    private static ResourceUtils utils = ResourceUtils.getInstance();

    /**
     * 启动登录界面.
     * 
     * @param activity
     *            用于启动界面的上下文
     */
    public static void startLogin(Context activity, boolean newTaskFlag) {
        LoginService login = new LoginService(activity);
        if (login.autoLogin()) {
            Intent intent = new Intent(activity, SLMenuMainActivity.class);
            if (newTaskFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        } else if (Project.DEMO_COPYRIGHT) {
            SLMenuMainActivity.exitActivity();
            Intent intent = new Intent(activity, LoginActivity.class);
            if (newTaskFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        } else {
            SettingDAO loginDao = new SettingDAO(activity);
            boolean firstLogin = loginDao.isFirstLogin();
            if (firstLogin) {
                // The flag is cleared before the launch, so the welcome screen appears only on the
                // first call; every later call takes the login branch.
                loginDao.setFirstLogin(false);
                Intent intent = new Intent(activity, WelcomeActivity.class);
                if (newTaskFlag) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("FIRST_LOGIN", firstLogin);
                activity.startActivity(intent);
            } else {
                SLMenuMainActivity.exitActivity();
                Intent intent = new Intent(activity, LoginActivity.class);
                if (newTaskFlag) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Written by updateAPKTask.doing() and read by update(). The flow moves on to VPN or login
     * only while this stays false.
     */
    private boolean isUpdate = false;

    private TaskItem updateAPKTask = new TaskItem() {

        @Override
        public void doing() {
            // A value of "1" selects the pad download path, giving SERVER_BASE_URL +
            // "android/pad/". Any other value uses SERVER_BASE_URL + "android/".
            if ("1".equals(Feature.XFORM_HD)) {
                isUpdate = APKHelper.updateAPK(SplashActivity.this, ASFApplication.SERVER_BASE_URL
                        + "android/pad/");
            } else {
                isUpdate = APKHelper.updateAPK(SplashActivity.this, ASFApplication.SERVER_BASE_URL
                        + "android/");
            }
        }

        @Override
        public void update(Result result) {
            /** 自动更新 */
            if (!isUpdate) {
                /* 如果VPN，开启vpn */
                if (VPNUtil.isVPNEnable() && !SangforVPNManager.isSIMType()) {
                    // This VPN type is given the application context, while the other branch
                    // passes the activity itself. Both use the same listener.
                    if (VPNUtil.isTopsec()) {
                        OAApplication.connectionManager.connection(getApplicationContext(),
                                listening);
                    } else {
                        OAApplication.connectionManager.connection(SplashActivity.this, listening);
                    }
                } else {
                    start();
                }
            }
        }
    };

    /**
     * VPN连接监听.
     */
    private ConnectionListening listening = new ConnectionListening() {
        // For the two DOUMEN projects, login always continues whatever the connection status.
        // Otherwise only a status of 1 or -3 continues. Any other status finishes the splash and
        // returns false, which is the only path that returns false.
        @Override
        public boolean connection(int isLogin) {
            boolean flag = true;

            if (Project.PROJECT_ZHUH_DOUMEN_BUREAUS || Project.PROJECT_ZHUH_DOUMEN_TOWN) {
                start();
            } else {
                if (isLogin == 1
                        || isLogin == -3) {
                    start();
                } else {
                    SplashActivity.this.finish();
                    flag = false;
                }
            }

            return flag;
        }
    };

    /** The task queue executor. */
    private TaskQueueExecutor taskQueueExecutor;

    /**
     * The Constructor.
     */
    public SplashActivity() {
        super();
        // The executor is taken in the constructor, so it is ready before onCreate queues the
        // update task and before onActivityResult re-queues it.
        taskQueueExecutor = TaskQueueExecutor.getInstance();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ue.asf.activity.BaseObserverActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(utils.getLayoutId(R.layout.activity_splash));

        ImageView logo = (ImageView) findViewById(utils.getViewId(R.id.login_icon));
        if (Project.PROJECT_SH_XHYY) {
            logo.setImageDrawable(getResources().getDrawable(
                    utils.getDrawableId(R.drawable.logo_xhyy)));
            // The cast requires the logo's parent to be a LinearLayout. The height is set to
            // 184dp, converted to pixels for the screen density.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logo.getLayoutParams();
            params.height = DensityUtils.dip2px(this, 184);
            logo.setLayoutParams(params);
        } else if (Project.PROJECT_GD_NBSGD || Project.PROJECT_GD_TONGJI
                || Project.PROJECT_GD_MM_TONGJI || Project.PROJECT_SX_TONGJI
                || Feature.FEATURE_LOGO_TONGJI) {
            logo.setImageDrawable(getResources().getDrawable(
                    utils.getDrawableId(R.drawable.logo_nbsgd_transparent)));
        } else if (Project.DEMO_COLLEGE) {
            logo.setImageDrawable(getResources().getDrawable(
                    utils.getDrawableId(R.drawable.demo_college_logo)));
        } else if (Project.PROJECT_SH_SHJ) {
            logo.setImageDrawable(getResources().getDrawable(
                    utils.getDrawableId(R.drawable.logo_shj_transparent)));
        } else if (Project.DEMO_COPYRIGHT) {
            // INVISIBLE hides the logo but keeps its space in the layout, so the rest of the
            // splash does not shift.
            logo.setVisibility(View.INVISIBLE);
        } else if (Project.PROJECT_NMG_BGT_ZWJST) {

            logo.setImageDrawable(getResources().getDrawable(
                    utils.getDrawableId(R.drawable.logo_nmg_bgt2)));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logo.getLayoutParams();
            params.height = DensityUtils.dip2px(this, 184);
            logo.setLayoutParams(params);
        }

        TextView tvAppName = (TextView) findViewById(R.id.app_name);
        CharSequence appName = "";

        if (Project.PROJECT_ZHUH_DOUMEN_GOV) {
            appName = getResources().getText(R.string.app_name_zhuh_doumen_gov);
        } else if (Project.PROJECT_ZHUH_DOUMEN_BUREAUS) {
            appName = getResources().getText(R.string.app_name_zhuh_doumen_bureaus);
        } else if (Project.PROJECT_ZHUH_DOUMEN_TOWN) {
            appName = getResources().getText(R.string.app_name_zhuh_doumen_town);
        } else if (Project.PROJECT_NMG_BGT_ZWJST) {
            appName = getResources().getText(R.string.app_name_nmg_bgt_zwjst);
            // This project sets a name but hides the view, so the text is never seen.
            tvAppName.setVisibility(View.GONE);
        } else if (Project.PROJECT_SH_XHYY) {
            appName = getResources().getText(R.string.app_name_xhyy);
        }

        // The text is replaced only when a project branch chose a name; otherwise the label keeps
        // whatever the layout defines.
        if (StringHelper.isNotNullAndEmpty(appName)) {
            tvAppName.setText(appName);
        }

        // When the trimmed APN name is not CTVPDN, APN selection opens instead. In that case the
        // update check is deferred until onActivityResult receives request code 86.
        if (Feature.FEATURE_APN_VPDN) {
            String apn_vpdn = Utils.trim("");
            if ("CTVPDN".equalsIgnoreCase(apn_vpdn)) {
                this.taskQueueExecutor.execute(this.updateAPKTask);
            } else {
                /** 判断多个APN */
                APNHelper.openAPNSelect(this);
            }
        } else {
            this.taskQueueExecutor.execute(this.updateAPKTask);
        }
        /** 服务器时间同步(初始化的时候,同步一次) */
        sync();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 启动登录界面.
     */
    private void start() {
        // Reached from the update callback, from the VPN listener or from onActivityResult, and
        // each path ends by finishing this activity.
        Log.e(TAG, "start");
        // With APN/VPDN enabled, the system APN settings screen is opened and then the app's task
        // is moved back to the front, so login does not stay behind the settings screen.
        if (Feature.FEATURE_APN_VPDN) {
            Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
            startActivity(intent);
            SystemUtils.moveTaskToFront(this);
        }

        startLogin(this, false);

        // Finishing here removes the splash from the back stack, so pressing back from the next
        // screen does not return to it.
        finish();
    }

    /**
     * 同步服务器时间.
     */
    private void sync() {
        // Server time is synchronised once per creation of the splash screen, and onCreate makes
        // this call straight after queuing or deferring the update task.
        EzwebClient.syncServerTime(this);
    }

    /**
     * 安装谷歌语音.
     */
    @SuppressWarnings("unused")
    private void instanVoice() {
        // Installs the bundled "google_voice.apk" from assets; the package name passed with it is
        // com.google.android.voicesearch.
        APKHelper.installFromAssets(this, "google_voice.apk", "com.google.android.voicesearch");
    }

    /**
     * 安装二维码扫描工具.
     */
    @SuppressWarnings("unused")
    private void instanSCAN() {
        // Installs the bundled "scan.apk" from assets, passing com.google.zxing.client.android as
        // its package name.
        APKHelper.installFromAssets(this, "scan.apk", "com.google.zxing.client.android");
    }

    /**
     * 同步数据库.
     */
    @SuppressWarnings("unused")
    private void copyDataBase() {
        // Copies the raw database resource into the database directory, and only when
        // database.sqlite is not already there. A toast is shown before and after the copy,
        // reporting success or failure.
        String dataBaseFileName = "database.sqlite";
        File dir = new File(ASFApplication.getDataBaseDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File destination = new File(ASFApplication.getDataBaseDir() + dataBaseFileName);
        destination.exists();
        if (!destination.exists()) {
            Toast.makeText(this, "正在同步数据...", Toast.LENGTH_LONG).show();
            boolean result = FileHelper.copyRawFile(this, utils.getRawId(R.raw.database),
                    destination, true);
            Toast.makeText(this, "同步数据" + (result ? "成功" : "失败"), Toast.LENGTH_LONG).show();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result for request code 10021 goes straight to start(). Code 89 opens
        // APNWaitActivity for result code 86, and the result for 86 finally queues the update task
        // that onCreate did not queue.
        if (requestCode == 10021 && resultCode == RESULT_CANCELED) {
            start();
        } else if (requestCode == 89) {
            Intent it = new Intent(this, APNWaitActivity.class);
            this.startActivityForResult(it, 86);
            Log.e(TAG, "onActivityResult APN_SELECT");
        } else if (requestCode == 86) {
            Log.e(TAG, "onActivityResult APN_WAIT_ACTIVITY");
            taskQueueExecutor.execute(updateAPKTask);
        }
    }
}
