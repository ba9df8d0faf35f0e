package org.sytavik.wbpalmstar.platform.mam;

import android.os.Message;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;

final class AuditSubmitRunnable implements Runnable {

    final MAMFormActivity activity;
    private final List params;

    AuditSubmitRunnable(MAMFormActivity mamformactivity, List list) {
        activity = mamformactivity;
        params = list;
    }

    public final void run() {
        String s = (new StringBuilder(String.valueOf(activity.baseUrl))).append("/term/")
                .append(activity.termId).append("/").toString();
        String s1 = HttpRequest.post(s, params, activity.context);
        Message message = new Message();
        if(TextUtils.isEmpty(s1)) {
            message.what = 1;
            activity.handler.sendMessage(message);
            return;
        }
        try {
            JSONObject jsonobject = new JSONObject(s1);
            if("ok".equals(jsonobject.getString("status"))) {
                message.what = 4;
                message.obj = (new JSONObject(jsonobject.getString("info"))).getString("auditSid");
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
