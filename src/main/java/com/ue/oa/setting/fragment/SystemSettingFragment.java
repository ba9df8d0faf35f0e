/*
 * Builds the settings screen: it shows the logged-in user's name, department and icon, the last
 * user-data sync time and the size of the work directory, and sends each row tap to an activity or
 * an action. A data sync goes through EzwebClient.syncAll, and its callback posts message 101 to
 * SyncHandler. The handler then shows the toast, refreshes the sync time and sends the closing
 * sendInThread(2) on its own thread. LoginService stores auto-login, which is shown by either a
 * Switch or a ToggleButton depending on the API level, and both controls do the same write.
 * Clearing the cache deletes the work directory after a confirmation dialog.
 */
package com.ue.oa.setting.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.widget.gifview.GifView;
import com.ue.asf.widget.gifview.TypegifView;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.WelcomeActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.setting.activity.AboutActivity;
import com.ue.oa.setting.activity.ChangePasswordActivity;
import com.ue.oa.setting.activity.ChangePhoneActivity;
import com.ue.oa.setting.activity.MessageAlertActivity;
import com.ue.oa.setting.activity.UserDataActivity;
import com.ue.oa.setting.entity.UserData;
import com.ue.oa.setting.task.UpdateTask;
import com.ue.oa.setting.util.FileSizeUtil;
import com.ue.oa.setting.util.LogOutHelper;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.user.dao.DataSyncDAO;
import com.ue.oa.user.service.LoginService;
import com.ue.oa.user.sync.UserInfoSync;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.io.IOException;

import xsf.util.StringHelper;

public class SystemSettingFragment extends BaseFragment implements View.OnClickListener {

    private static ResourceUtils utils = ResourceUtils.getInstance();
    private Switch switchButton;
    private ToggleButton switchToggleButton;
    private TextView timeTextView;
    private DataSyncDAO dataSyncDao;
    private String lastSyncTimeStr;
    private TaskPoolExecutor taskExecutor;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the fragment. Messages from the sync callback are handled there, whatever thread the
     * callback runs on.
     */
    private SyncHandler syncHandler = new SyncHandler();
    private LoginService loginService;
    private LogOutHelper logOutHelper;
    private TextView fileSize;
    private GifView circle;
    private TypegifView gifview;
    private UserIconDownload iconDownload;
    private UserData user;
    private ImageView userIcon;
    private TextView userName;
    private TextView department;

    /**
     * The pool executor is fetched in the constructor because only checkUpdate uses it and it
     * needs no activity.
     */
    public SystemSettingFragment() {
        super();
        taskExecutor = TaskPoolExecutor.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(utils.getLayoutId(R.layout.setting_system), null);
        iconDownload = new UserIconDownload(getActivity());
        loginService = new LoginService(getActivity());
        logOutHelper = new LogOutHelper(getActivity());
        userIcon = (ImageView) view.findViewById(utils.getViewId(R.id.userIcon));
        fileSize = (TextView) view.findViewById(utils.getViewId(R.id.fileSize));
        // Name and department are set from the user data at once, so it must be non-null here,
        // even though onResume still checks it.
        user = ((OAApplication) getActivity().getApplication()).getUserData();
        userName = (TextView) view.findViewById(utils.getViewId(R.id.userName));
        department = (TextView) view.findViewById(utils.getViewId(R.id.department));
        userName.setText(user.getName());
        department.setText(user.getDepartment());
        view.findViewById(utils.getViewId(R.id.user)).setOnClickListener(this);
        view.findViewById(utils.getViewId(R.id.changePassword)).setOnClickListener(this);
        view.findViewById(utils.getViewId(R.id.alert)).setOnClickListener(this);
        view.findViewById(utils.getViewId(R.id.exit)).setOnClickListener(this);
        view.findViewById(utils.getViewId(R.id.about)).setOnClickListener(this);
        view.findViewById(utils.getViewId(R.id.dataSynchronization)).setOnClickListener(this);
        view.findViewById(utils.getViewId(R.id.feedback)).setOnClickListener(this);
        RelativeLayout changePhone = (RelativeLayout) view.findViewById(utils.getViewId(R.id.changePhone));
        changePhone.setOnClickListener(this);
        // For this project flag the change-phone row keeps its listener but is hidden.
        if (Project.PROJECT_NMG_BGT_ZWJST) {
            changePhone.setVisibility(View.GONE);
        }
        View autoLogin = view.findViewById(utils.getViewId(R.id.automaticLogin));
        // Without the auto-login feature, the row and its divider are both removed, so the
        // automaticLogin branch of onClick cannot be reached.
        if (Feature.FEATURE_AUTO_LOGIN) {
            autoLogin.setOnClickListener(this);
        } else {
            autoLogin.setVisibility(View.GONE);
            view.findViewById(utils.getViewId(R.id.automaticLogin_divider)).setVisibility(View.GONE);
        }
        View cleanTemp = view.findViewById(utils.getViewId(R.id.cleanTempFile));
        cleanTemp.setOnClickListener(this);
        View welcomeView = view.findViewById(utils.getViewId(R.id.welcome));
        welcomeView.setOnClickListener(this);
        View checkUpdateView = view.findViewById(utils.getViewId(R.id.check_update));
        checkUpdateView.setOnClickListener(this);

        // Demo builds hide the cache-clean and welcome rows together with their dividers; their
        // listeners stay attached but cannot be tapped.
        if (Project.DEMO_COPYRIGHT) {
            View cleanTempDivider = view.findViewById(utils.getViewId(R.id.cleanTempFile_divider));
            cleanTemp.setVisibility(View.GONE);
            cleanTempDivider.setVisibility(View.GONE);
            View welcomeDivider = view.findViewById(utils.getViewId(R.id.welcome_divider));
            welcomeView.setVisibility(View.GONE);
            welcomeDivider.setVisibility(View.GONE);
        }
        timeTextView = (TextView) view.findViewById(utils.getViewId(R.id.timeTextView));
        // This must run before any sync finishes, because it also creates dataSyncDao, which
        // SyncHandler reads when message 101 arrives.
        loadSyncTime();
        switchButton = (Switch) view.findViewById(utils.getViewId(R.id.itemSwitch));
        // The stored state is applied before the listener is attached, so this first setChecked
        // does not write back to LoginService.
        switchButton.setChecked(loginService.isAutoLogin());
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    loginService.setPassword();
                }
                loginService.setAutoLogin(isChecked);
            }
        });
        switchToggleButton = (ToggleButton) view.findViewById(utils.getViewId(R.id.itemToggleButton));
        switchToggleButton.setChecked(loginService.isAutoLogin());
        switchToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    loginService.setPassword();
                }
                loginService.setAutoLogin(isChecked);
            }
        });
        // API levels above 19 show the ToggleButton and hide the Switch, and 19 and below do the
        // reverse. onClick uses the same test to pick which control to flip.
        if (Build.VERSION.SDK_INT > 19) {
            switchToggleButton.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.GONE);
        } else {
            switchToggleButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.VISIBLE);
        }
        // The size text is computed once, when the view is built. After a cache clean it is
        // replaced by the fixed text 0B, not recomputed.
        String size = FileSizeUtil.getAutoFileOrFilesSize(ASFApplication.getWorkDir());
        fileSize.setText(size);
        return view;
    }

    @Override
    public void onResume() {
        // The icon is reloaded on every resume, so a change made in UserDataActivity shows on
        // return. The URL is USER_ICON_URL followed by the user id and .jpg, e.g. id 42 gives
        // USER_ICON_URL + "42.jpg".
        if (user != null) {
            String url = user.getUserId() + ".jpg";
            iconDownload.display(userIcon, OAApplication.USER_ICON_URL + url);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each comparison goes through utils.getViewId, the same lookup used when the listeners
        // were attached, so the ids match.
        if (v.getId() == utils.getViewId(R.id.user)) {

            Intent userIntent = new Intent();
            userIntent.setClass(getActivity(), UserDataActivity.class);
            startActivity(userIntent);
        } else if (v.getId() == utils.getViewId(R.id.changePassword)) {
            Intent pswintent = new Intent();
            pswintent.setClass(getActivity(), ChangePasswordActivity.class);
            startActivity(pswintent);
        } else if (v.getId() == utils.getViewId(R.id.alert)) {
            Intent alertIntent = new Intent();
            alertIntent.setClass(getActivity(), MessageAlertActivity.class);
            startActivity(alertIntent);
        } else if (v.getId() == utils.getViewId(R.id.changePhone)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChangePhoneActivity.class);
            startActivity(intent);
        } else if (v.getId() == utils.getViewId(R.id.dataSynchronization)) {
            syncData();
        } else if (v.getId() == utils.getViewId(R.id.exit)) {
            logout();
        } else if (v.getId() == utils.getViewId(R.id.about)) {
            about();
        } else if (v.getId() == utils.getViewId(R.id.itemSwitch)) {
        } else if (v.getId() == utils.getViewId(R.id.feedback)) {
            SystemUtils.showToast(getActivity(), utils.getStringId(R.string.unavailable));
        } else if (v.getId() == utils.getViewId(R.id.automaticLogin)) {
            // Sets the visible control to the opposite of the stored value, and that setChecked
            // fires the control's listener, which saves it. E.g. stored false → setChecked(true) →
            // setPassword, then setAutoLogin(true).
            if (Build.VERSION.SDK_INT > 19) {
                switchToggleButton.setChecked(!loginService.isAutoLogin());
            } else {
                switchButton.setChecked(!loginService.isAutoLogin());
            }
        } else if (v.getId() == utils.getViewId(R.id.cleanTempFile)) {
            showPrompt();
        } else if (v.getId() == utils.getViewId(R.id.welcome)) {
            welcome();
        } else if (v.getId() == utils.getViewId(R.id.check_update)) {
            checkUpdate();
        }
    }

    /**
     * Reads the sync time recorded under the USER key; a null or empty value shows the fixed text
     * 无.
     */
    private void loadSyncTime() {
        dataSyncDao = new DataSyncDAO(getActivity());
        lastSyncTimeStr = dataSyncDao.getSyncTime("USER");
        if (StringHelper.isNullOrEmpty(lastSyncTimeStr)) {
            lastSyncTimeStr = "无";
        }
        timeTextView.setText(lastSyncTimeStr);
    }

    /**
     * sendInThread(1) is paired with the sendInThread(2) in SyncHandler's case 101. The stored
     * sync time is cleared before the request, so if the sync records no new time, the label shows
     * 无 afterwards.
     */
    private void syncData() {
        sendInThread(1);
        UserInfoSync userInfoSync = new UserInfoSync(getActivity());
        /** 清空同步时间*/
        userInfoSync.clearSyncTime();
        UserInfoSync.DataSyncCallback callback = new UserInfoSync.DataSyncCallback() {

            @Override
            public void onSynced(boolean success, String message) {
                Bundle bundle = new Bundle();
                bundle.putString("SYNC_MESSAGE", message);
                Message msg = new Message();
                msg.what = 101;
                msg.setData(bundle);
                syncHandler.sendMessage(msg);
            }
        };
        // The callback ignores the success flag; only the message text goes to the handler, in the
        // Bundle under SYNC_MESSAGE.
        EzwebClient.syncAll(getActivity(), callback);
    }

    private void about() {
        if (getActivity() != null) {
            Intent aboutIntent = new Intent();
            aboutIntent.setClass(getActivity(), AboutActivity.class);
            startActivity(aboutIntent);
        }
    }

    private void checkUpdate() {
        UpdateTask updateTask = new UpdateTask(getBaseActivity());
        taskExecutor.execute(updateTask);
    }

    private void welcome() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * In TEST builds, auto-login is switched off before LogOutHelper logs out.
     */
    private void logout() {
        if (Feature.TEST) {
            loginService.setAutoLogin(false);
        }
        logOutHelper.logOut(true);
    }

    /**
     * Only the positive button deletes anything; the negative button just closes the dialog.
     */
    private void showPrompt() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("提示");
        alert.setMessage("是否清除缓存?");
        alert.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    sendInThread(1);
                    // On IOException, sendInThread(2) is still sent and a failure toast is shown,
                    // and the size label keeps its old value.
                    FileSizeUtil.deleteFolderFile(ASFApplication.getWorkDir(), true);
                    fileSize.setText("0B");
                    sendInThread(2);
                } catch (IOException e) {
                    e.printStackTrace();
                    sendInThread(2);
                    SystemUtils.showToast(getActivity(), "清除缓存失败");
                }
            }
        });
        alert.setNegativeButton("否", null);
        alert.show();
    }

    /**
     * Handles only what 101 from the sync callback, re-reading the sync time from the DAO so the
     * label shows what the sync stored.
     */
    private class SyncHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    String message = msg.getData().getString("SYNC_MESSAGE");
                    SystemUtils.showToast(getActivity(), message);
                    lastSyncTimeStr = dataSyncDao.getSyncTime("USER");
                    if (lastSyncTimeStr == null) {
                        lastSyncTimeStr = "无";
                    }
                    timeTextView.setText(lastSyncTimeStr);
                    sendInThread(2);
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
