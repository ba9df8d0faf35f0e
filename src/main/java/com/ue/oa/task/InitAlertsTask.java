/*
 * Loads the user's reminder settings from the server and copies them into static ASFApplication
 * flags. doing fetches the array into a field, and update parses that field and then sends a
 * message with what 200000 to the handler. Because update reads jsonArrayAlerts, doing has to run
 * first.
 */
package com.ue.oa.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.TaskItem;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.SyncActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Config;
import xsf.Result;
import xsf.util.ArrayHelper;

public class InitAlertsTask extends TaskItem {
    private SyncActivity context;
    private Handler handler;
    private JSONArray jsonArrayAlerts;
    private ArrayList<JSONObject> listAlerts;

    public InitAlertsTask(SyncActivity context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void doing() {
        if (Config.DEBUG)
            Log.e("ZHANGX", "init alert doing");
        jsonArrayAlerts = EzwebClient.getRemind(context, null, 0, 0);
    }

    public void update(Result result) {
        alertsloadData(jsonArrayAlerts);
        Message msg = new Message();
        msg.what = 200000;
        // The message is sent whether or not any settings were found, so the receiver is notified
        // on empty replies as well.
        handler.sendMessage(msg);
    }

    /**
     * load alerts
     * 
     * @param jsonArray
     */
    public void alertsloadData(JSONArray jsonArray) {
        // Only the first object is read; a null or empty reply leaves all four flags at their
        // previous values.
        if (jsonArray != null && jsonArray.length() > 0) {
            listAlerts = new ArrayList<JSONObject>();
            ArrayHelper.add(listAlerts, jsonArray);
            ASFApplication.IS_REMIND = JSONHelper.getBoolean(listAlerts.get(0), "allNewsRemind");
            // The boolean "voice" becomes a sound id of 1 when on and -1 when off, instead of
            // being stored as a boolean.
            if (JSONHelper.getBoolean(listAlerts.get(0), "voice"))
                ASFApplication.REMIND_SOUND_ID = 1;
            else
                ASFApplication.REMIND_SOUND_ID = -1;
            ASFApplication.IS_VIBRATE_REMIND = JSONHelper.getBoolean(listAlerts.get(0), "vibrate");
            ASFApplication.IS_NIGHT_REMIND = JSONHelper.getBoolean(listAlerts.get(0), "nightMode");
        }
        if (Config.DEBUG)
            Log.e("ZHANGX", "init alert update");
    }
}
