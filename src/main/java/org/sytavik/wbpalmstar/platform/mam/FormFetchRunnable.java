package org.sytavik.wbpalmstar.platform.mam;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.ApiPaths;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;

final class FormFetchRunnable implements Runnable {

    final MAMFormActivity activity;

    FormFetchRunnable(MAMFormActivity mamformactivity) {
        activity = mamformactivity;
    }

    public final void run() {
        Message message = new Message();
        try {
            String s = (new StringBuilder(String.valueOf(activity.baseUrl))).append("/term/")
                    .append(ApiPaths.appId).append("/form").toString();
            String s1 = HttpRequest.get(s, activity.context);
            if(TextUtils.isEmpty(s1)) {
                message.what = 1;
                activity.handler.sendMessage(message);
                return;
            }
            JSONObject jsonobject = new JSONObject(s1);
            if("ok".equals(jsonobject.getString("status"))) {
                message.what = 3;
                message.obj = jsonobject.getString("info");
                activity.handler.sendMessage(message);
                return;
            }
            message.what = 2;
            activity.handler.sendMessage(message);
        }
        catch(Exception exception) {
            message.what = 2;
            activity.handler.sendMessage(message);
        }
    }
}
