/*
 * Handles user login: login stores the credentials, publishes the login name statically and queues
 * a LoginTaskItem, whose server reply returns through loadResult. On an rcode of 1, loadResult
 * copies user and department fields into static application state and switches the stored user id
 * when it changes. It also saves the login user through SettingDAO, records loginTime and may
 * start the push service. In every case it then hands the raw reply to LoginHelper.afterLogin when
 * the context is a BaseActivity.
 */
package com.ue.oa.user.service;

import android.content.Context;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.activity.LoginActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.content.RefreshDataService;
import com.ue.oa.dao.DBManager;
import com.ue.oa.user.dao.SettingDAO;
import com.ue.oa.user.entity.LoginUser;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.LinkedSystemHelper;
import com.ue.oa.util.LoginHelper;
import com.ue.oa.util.PushNotificationServiceUtils;

import org.json.JSONObject;

import xsf.util.StringHelper;

public class LoginService {

    private TaskQueueExecutor taskQueueExecutor;
    /**
     * Stays null when the constructor gets a null context, so setAutoLogin, isAutoLogin,
     * setPassword and a successful loadResult need a non-null context.
     */
    private SettingDAO loginUserDAO;
    /**
     * Set by login and read by loadResult, so loadResult must follow a login call on the same
     * instance to save the right name and password.
     */
    private String loginName;
    private String password;
    public static int AUTH_RESULT_BIND_SUCCESS = 101;// 绑定成功

    private Context context;

    public LoginService(Context context) {
        this.context = context;
        if (context != null)
            loginUserDAO = new SettingDAO(context.getApplicationContext());
        taskQueueExecutor = TaskQueueExecutor.getInstance();
    }

    public boolean autoLogin() {
        if (loginUserDAO != null && loginUserDAO.isAutoLogin()) {
            loginUserDAO.getUser();
            int result = 0;
            if (result == 1)
                return true;
        }
        return false;
    }

    /**
     * 获取登录用户信息
     * 
     * @return
     */
    public LoginUser getUserInfo() {
        LoginUser u = null;
        // With no DAO the result is null rather than an exception.
        if (loginUserDAO != null) {
            u = loginUserDAO.getUser();
        }
        return u;
    }

    /**
     * 是否是第一次登录应用
     * 
     * @return
     */
    public boolean isFirstLogin() {
        return true;
    }

    public void login(String loginName, String password, String randomCode) {
        this.loginName = loginName;
        this.password = password;

        // Set before the task is queued, so it already holds the new name while the request runs,
        // whatever the outcome.
        ASFApplication.LOGIN_NAME = loginName;
        TaskItem taskItem = new LoginTaskItem(context, this, loginName, password,
                randomCode);
        taskQueueExecutor.execute(taskItem);

    }

    public void setAutoLogin(boolean autoLogin) {
        loginUserDAO.saveAutoLogin(autoLogin);

    }

    public boolean isAutoLogin() {
        return loginUserDAO.isAutoLogin();
    }

    // 记住密码
    public void setPassword() {
        loginUserDAO.savePassword();
    }

    /**
     * Wall-clock milliseconds of the last successful login; 0 until one succeeds.
     */
    public static long loginTime = 0;

    public void loadResult(JSONObject resultJson) {
        if (resultJson != null) {
            // A missing rcode reads as -2, so only an explicit 1 counts as success; any other
            // value, or a null reply, goes straight to the activity notification below.
            int rcode = JSONHelper.getInt(resultJson, "rcode", -2);
            if (rcode == 1) {
                // 登陆成功就需要重建DB
                DBManager.setRecreateFlag();

                JSONObject dataJson = JSONHelper.getJSONObject(resultJson,
                        "data");
                String userId = JSONHelper.getString(dataJson, "user_id");

                OAApplication.ROOT_DEPT_ID = JSONHelper.getString(dataJson, "root_dept_id");
                OAApplication.DEPT_ID = JSONHelper.getString(dataJson, "deptId");
                ASFApplication.USER_NAME = JSONHelper.getString(dataJson,"name");
                OAApplication.USER_TYPE = JSONHelper.getString(dataJson,"user_type", "");
                ASFApplication.PASSWORD_KEY = password;

                // Reinitialises only when a non-empty id differs from the current one, so a repeat
                // login as the same user keeps existing state; the cast requires the context to be
                // a LoginActivity here.
                if (StringHelper.isNotNullAndEmpty(userId)
                        && !userId.equals(ASFApplication.USER_ID)) {

                    ASFApplication.USER_ID = userId;
                    // 更改用户前一定要重新设置该静态变量
                    UserUtils.saveUserId(context, userId);
                    if (context != null)
                        ((OAApplication) ((LoginActivity) context)
                                .getApplication()).init();
                }

                //判断是否是公文新版面
                if(Project.PROJECT_NMG_BGT_ZWJST) {     //用Project做一层开关  区别于其他使用该feature的地方
                	boolean isNewFile = JSONHelper.getBoolean(dataJson, "is_new_file", false);
                	Feature.FEATURE_NEW_FILE = isNewFile;
                	
                }
                
                // 设置联动系统的相关数据
                LinkedSystemHelper.initLinkedSystem(dataJson);

                // 保存登录用户，仅在自动登录时保存密码
                LoginUser u = new LoginUser();

                // The stored password is empty unless auto-login is already enabled at this point.
                if (loginUserDAO.isAutoLogin())
                    u.setPassword(password);
                else
                    u.setPassword("");
                u.setLoginName(loginName);
                // Uses the static id, which still holds the previous user's id when the reply
                // carried an empty user_id.
                u.setUserId(ASFApplication.USER_ID);

                loginUserDAO.saveUser(u);

                loginTime = System.currentTimeMillis();

                // 初始化推送服务
                initPushNotificationService();
            }
        }

        // Runs for success and failure alike, passing the possibly null reply on to
        // LoginHelper.afterLogin.
        if (context != null && context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.sendInThread(2);

            LoginHelper.afterLogin(activity, this, resultJson);
        }

    }

    private void initPushNotificationService() {
        if (!Feature.FEATURE_PUSH_NOTIFICATION)
            return;

        // Skipped when the push feature is off or serviceRunning reports the service already
        // running.
        if (!PushNotificationServiceUtils.serviceRunning(context,
                RefreshDataService.class.getCanonicalName()))
            PushNotificationServiceUtils.startService(context);
    }
}
