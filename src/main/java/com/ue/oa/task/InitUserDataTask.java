/*
 * Fetches the current user's profile, maps the first JSON object into one UserData and stores it
 * on the OAApplication, then sends the what-200000 message. doing stores the array, and update
 * converts it and calls setUserData, which needs the activity to reach getApplication.
 */
package com.ue.oa.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ue.asf.task.TaskItem;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.SyncActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.setting.entity.UserData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Config;
import xsf.Result;
import xsf.util.ArrayHelper;

public class InitUserDataTask extends TaskItem {
    private SyncActivity context;
    private Handler handler;
    private JSONArray jsonArray;
    /**
     * One UserData per task; setUserData fills this same instance each time and hands it to the
     * application.
     */
    private UserData user = new UserData();
    private List<JSONObject> userDataList;

    public InitUserDataTask(SyncActivity context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void doing() {
        if (Config.DEBUG)
            Log.e("ZHANGX", "init userdata doing");
        jsonArray = EzwebClient.getUserData(context, null, 0, 0);
    }

    @Override
    public void update(Result result) {
        userDataList = new ArrayList<JSONObject>();
        ArrayHelper.add(userDataList, jsonArray);
        // An empty reply skips setUserData, leaving the application's previous user data
        // unchanged, and the message is still sent.
        if (userDataList != null && userDataList.size() > 0) {
            setUserData(userDataList.get(0));
        }
        Message msg = new Message();
        msg.what = 200000;
        handler.sendMessage(msg);
        if (Config.DEBUG)
            Log.e("ZHANGX", "init userdata update");
    }

    /**
     * 设置用户信息
     * 
     * @param user
     */
    private void setUserData(JSONObject user) {
        // Several JSON keys differ from the setter names: "fixed_telephone" goes to the fixed
        // phone, "shortNumber" to the short number and "icon" to the photo.
        this.user.setUserId(JSONHelper.getString(user, "id"));
        this.user.setName(JSONHelper.getString(user, "name"));
        this.user.setFixedPhone(JSONHelper.getString(user, "fixed_telephone"));
        this.user.setShortNum(JSONHelper.getString(user, "shortNumber"));
        this.user.setPhoto(JSONHelper.getString(user, "icon"));
        this.user.setSignature(JSONHelper.getString(user, "signature"));
        this.user.setDepartment(JSONHelper.getString(user, "department"));
        this.user.setPhone(JSONHelper.getString(user, "phone"));
        ((OAApplication) context.getApplication()).setUserData(this.user);
    }

}
