/*
 * Runs the sync screen, which starts its work on a one-shot 200 ms timer. Depending on
 * FEATURE_FIRST_SYNC and the stored first-sync flag, it runs a full data sync. Unless the user ID
 * is empty or unchanged, it also queues four init tasks. Every completion posts message 200000 to
 * a Handler that counts them in mOpenCounter. When the count reaches SYNC_COUNT, it groups the
 * modules set through setList and setModuleID by application, stores them in OAApplication, toasts
 * the result and finishes. SYNC_COUNT and isFristSync are static, so their values carry over to
 * later instances.
 */
package com.ue.oa.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ue.asf.activity.BackObserverActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.entity.ModulesItem;
import com.ue.oa.misc.DeviceClient;
import com.ue.oa.task.InitAlertsTask;
import com.ue.oa.task.InitApplicationTask;
import com.ue.oa.task.InitModulesTask;
import com.ue.oa.task.InitUserDataTask;
import com.ue.oa.user.dao.SettingDAO;
import com.ue.oa.user.sync.UserInfoSync;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.TabIndexComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import xsf.Config;
import xsf.util.StringHelper;

/**
 * 同步页面.
 */
public class SyncActivity extends BackObserverActivity {
    private List<JSONObject> list;
    private List<String> moduleID;
    private static ResourceUtils utils = ResourceUtils.getInstance();

    public void setList(List<JSONObject> list) {
        this.list = list;
    }

    public void setModuleID(List<String> moduleID) {
        this.moduleID = moduleID;
    }

    /** 完成同步所需的消息数. */
    private static int SYNC_COUNT = 5;

    /** 延迟启动同步的定时器 */
    private Timer timer = new Timer();

    /** 同步结果提示. */
    private String resultMessage = "同步完成";

    /** The is frist sync. */
    public static boolean isFristSync = true;

    /** 已完成的同步消息计数. */
    private AtomicInteger mOpenCounter;

    /** The modules list. */
    private List<ModulesItem> modulesList;

    /** The modules item. */
    private ModulesItem modulesItem;

    /** The modules. */
    private List<FragmentItem> modules;

    /** The task queue executor. */
    private TaskQueueExecutor taskQueueExecutor;

    private SettingDAO settingDao;

    /*
     * (non-Javadoc)
     * 
     * @see com.ue.asf.activity.BackObserverActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(utils.getLayoutId(R.layout.sync_activity));
        settingDao = new SettingDAO(this);
        if (Project.DEMO_COLLEGE) {
            View img = findViewById(utils.getViewId(R.id.demo_college_sync));
            if (img != null) {
                img.setVisibility(View.VISIBLE);
            }
            View sync = findViewById(utils.getViewId(R.id.sync));
            sync.setBackgroundColor(getResources().getColor(utils.getColorId(R.color.oa_white)));
        }
        // The counter is atomic because the timer thread adds to it in bulk while the Handler
        // increments it on its own thread.
        mOpenCounter = new AtomicInteger();
        modulesList = new ArrayList<ModulesItem>();
        taskQueueExecutor = TaskQueueExecutor.getInstance();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // The timer is cancelled inside its only task, which ends the timer's background
                // thread after this single run.
                timer.cancel();

                if (Config.DEBUG) {
                    Log.e("ZHANGX", "userid=" + ASFApplication.USER_ID + " previous uid="
                            + OAApplication.PREVIOUS_USER_ID);
                }

                // syncData's callback stores !success here, so a failed sync leaves the flag true
                // and the next visit syncs again.
                boolean firstSync = settingDao.isFirstSync();
                boolean isSync = true;
                if (Feature.FEATURE_FIRST_SYNC && (!firstSync)) {
                    isSync = false;
                    isFristSync = false;
                    // With the sync skipped, no sync callback will post a message. The target
                    // therefore drops to 4, one message for each of the four init tasks queued
                    // below.
                    SYNC_COUNT = 4;
                }

                if (isSync) {
                    isFristSync = true;
                    syncData();
                }

                // With no user ID, or the same user as before, the init tasks are skipped and
                // counted as four finished messages, keeping the total at 5. Example: 4 here plus
                // the FEATURE_FIRST_SYNC message gives 5 when the sync was skipped; when the sync
                // ran, its callback supplies the fifth.
                if (!StringHelper.isNotNullAndEmpty(ASFApplication.USER_ID)
                        || OAApplication.PREVIOUS_USER_ID.equals(ASFApplication.USER_ID)) {
                    // Adding 4 at once and resetting the target to 5 means exactly one more
                    // message finishes the screen: the sync callback, or the message posted just
                    // below.
                    if (Config.DEBUG) {
                        Log.e("ZHANGX", "not execute init");
                    }
                    SYNC_COUNT = 5;
                    mOpenCounter.addAndGet(4);
                    if (Feature.FEATURE_FIRST_SYNC && !isSync) {
                        Message msg = new Message();
                        msg.what = 200000;
                        handler.sendMessage(msg);
                    }

                } else {
                    if (Config.DEBUG) {
                        Log.e("ZHANGX", "execute init");
                    }
                    // 初始化应用
                    initApplication();
                    // 初始化模块
                    initModules();
                    // 初始化用户
                    initUserData();
                    // 初始化提醒
                    initAlerts();
                }
                // 发送设备信息
                sendDeviceInfo();
            }
        };
        // The work runs 200 ms after onCreate on the Timer's thread. Results reach the UI thread
        // only through handler messages.
        timer.schedule(timerTask, 200);
    }

    /** The device client. */
    private DeviceClient deviceClient = new DeviceClient(this);

    /**
     * 统计同步完成消息，全部完成后结束页面.
     */
    private Handler handler = new Handler() {
        // The Handler is created during field initialisation without a Looper argument, so it is
        // bound to the thread that constructs the activity. Only message 200000 is counted.
        @Override
        public void handleMessage(Message msg) {
            if (Config.DEBUG) {
                Log.e("ZHANGX", "handle msg.what:" + msg.what + " cnt:" + mOpenCounter.get());
            }
            switch (msg.what) {
                case 200000:
                    // The check uses equality, so only the message that reaches the target
                    // triggers loading and finishing. For example, 4 pre-counted plus one message
                    // gives 5, which equals SYNC_COUNT of 5; any later message overshoots and is
                    // ignored.
                    if (mOpenCounter.incrementAndGet() == SYNC_COUNT) {
                        modulesloadData();
                        start();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 同步数据.
     */
    private void syncData() {
        UserInfoSync.DataSyncCallback callback = new UserInfoSync.DataSyncCallback() {

            @Override
            public void onSynced(boolean success, String message) {
                // This message replaces the default "同步完成" and becomes the text that start() shows
                // in its toast.
                resultMessage = message;
                // 更新第一次同步数据标识
                settingDao.setFirstSync(!success);
                Log.e("SyncActivity同步：", success ? "成功" : "失败");
                Message msg = new Message();
                msg.what = 200000;
                handler.sendMessage(msg);
                if (Config.DEBUG) {
                    Log.e("ZHANGX", "data sync callback.");
                }
            }
        };
        EzwebClient.syncAll(this, callback);
    }

    /**
     * 发送设备信息.
     */
    private void sendDeviceInfo() {
        deviceClient.sendDeviceInfo();
    }

    /**
     * 启动展示结果.
     */
    private void start() {
        // Called only from the handler once every expected message has arrived.
        Toast.makeText(this, resultMessage, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Inits the application.
     */
    public void initApplication() {
        // 设置当前应用ID
        OAApplication.currentApplicationId = "2";
        // Each init method builds its task with this activity and the counting handler, then
        // queues it on the shared executor. initApplication also sets currentApplicationId just
        // before this.
        InitApplicationTask task = new InitApplicationTask(this, handler);
        taskQueueExecutor.execute(task);
    }

    /**
     * Inits the modules.
     */
    public void initModules() {
        // The list is cleared before the task is queued, so a repeated init does not keep entries
        // that modulesloadData appended earlier.
        modulesList.clear();
        InitModulesTask task = new InitModulesTask(this, handler);
        taskQueueExecutor.execute(task);
    }

    /**
     * Inits the user data.
     */
    public void initUserData() {
        InitUserDataTask task = new InitUserDataTask(this, handler);
        taskQueueExecutor.execute(task);
    }

    /**
     * Inits the alerts.
     */
    public void initAlerts() {
        InitAlertsTask task = new InitAlertsTask(this, handler);
        taskQueueExecutor.execute(task);
    }

    /**
     * 按应用整理模块数据并保存到OAApplication.
     */
    public void modulesloadData() {

        // Runs only when the user changed. The new ID is recorded first, so the next visit for the
        // same user skips both the init tasks and this regrouping.
        if (!OAApplication.PREVIOUS_USER_ID.equals(ASFApplication.USER_ID)) {
            OAApplication.PREVIOUS_USER_ID = ASFApplication.USER_ID;
            // If either list was never set, no groups are built, but the cleared modulesList is
            // still saved to the application below.
            if (list != null && moduleID != null) {

                TabIndexComparator comparator = new TabIndexComparator();
                // Sorting once before the loops keeps the entries within every module group in
                // TabIndexComparator order.
                Collections.sort(list, comparator);

                // Every module ID scans the whole entry list, so an entry appears under each
                // module whose ID equals its applicationId.
                for (int j = 0; j < moduleID.size(); j++) {
                    String module = moduleID.get(j);
                    modules = new ArrayList<FragmentItem>();
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject obj = list.get(i);
                        String id = JSONHelper.getString(obj, "id");
                        String name = JSONHelper.getString(obj, "name");
                        String clasz = JSONHelper.getString(obj, "clazz");
                        boolean selected = JSONHelper.getBoolean(obj, "selected");
                        String temp_moduleid = JSONHelper.getString(obj, "temp_moduleid");
                        String applicationId = JSONHelper.getString(obj, "applicationId");
                        String icon = JSONHelper.getString(obj, "icon");
                        String configurl = null;
                        // A config URL is read only for module IDs ending in "0". For example,
                        // "110" takes the entry's "url", while "111" leaves it null.
                        if (temp_moduleid != null && temp_moduleid.endsWith("0")) {
                            configurl = JSONHelper.getString(obj, "url");
                        }

                        if (StringHelper.isNotNullAndEmpty(module) && module.equals(applicationId)) {
                            FragmentItem item = new FragmentItem(id, name, clasz, selected,
                                    temp_moduleid, configurl, icon);
                            modules.add(item);
                        }
                    }
                    // A ModulesItem is added even when no entry matched, so each module ID yields
                    // one item in modulesList.
                    modulesItem = new ModulesItem(modules, module);
                    modulesList.add(modulesItem);
                }
            }
            // The cast requires the app's Application class to be OAApplication.
            OAApplication app = (OAApplication) getApplication();
            // 设置更新模块
            app.setModulesList(modulesList);
        }
    }
}
