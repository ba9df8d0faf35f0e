package org.sytavik.wbpalmstar.platform.mam;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;
import org.sytavik.wbpalmstar.platform.analytics.Md5Util;

final class AuthStatusRunnable implements Runnable {

    final MAMFormActivity activity;

    AuthStatusRunnable(MAMFormActivity mamformactivity) {
        activity = mamformactivity;
    }

    public final void run() {
        String s = (new StringBuilder(String.valueOf(activity.baseUrl))).append("/term/")
                .append(activity.termId).append("/authSid").toString();
        String s1 = HttpRequest.get(s, activity.context);
        Message message = new Message();
        if(TextUtils.isEmpty(s1)) {
            message.what = 1;
            activity.handler.sendMessage(message);
            return;
        }
        try {
            JSONObject jsonobject = new JSONObject(s1);
            if(!"ok".equals(jsonobject.getString("status"))) {
                message.what = 1;
                activity.handler.sendMessage(message);
                return;
            }
            JSONObject jsonobject1 = new JSONObject(jsonobject.getString("info"));
            if("auth".equals(jsonobject1.getString("AuthStatus"))) {
                ArrayList list = new ArrayList();
                list.add(new BasicNameValuePair("md5Code", Md5Util.md5(new String[] {
                        activity.getAuthKey(), jsonobject1.getString("AuthSid") })));
                String s2 = HttpRequest.post((new StringBuilder(String.valueOf(activity.baseUrl)))
                        .append("/term/").append(activity.termId).append("/authSid").toString(), list,
                        activity.context);
                activity.saveAuthSid(jsonobject1.getString("AuthSid"));
                if(TextUtils.isEmpty(s2)) {
                    message.what = 1;
                    activity.handler.sendMessage(message);
                    return;
                }
                JSONObject jsonobject2 = new JSONObject(s2);
                if("ok".equals(jsonobject2.getString("status"))) {
                    if("audit".equals((new JSONObject(jsonobject2.getString("info"))).getString("AuthStatus"))) {
                        message.what = 6;
                        activity.handler.sendMessage(message);
                        return;
                    }
                    message.what = 7;
                    message.obj = jsonobject1.getString("AuthSid");
                    activity.handler.sendMessage(message);
                    activity.saveAuthSid(jsonobject1.getString("AuthSid"));
                    return;
                }
                message.what = 6;
                activity.handler.sendMessage(message);
                return;
            }
            if("audit".equals(jsonobject1.getString("AuthStatus"))) {
                message.what = 6;
                activity.handler.sendMessage(message);
                return;
            }
            message.what = 7;
            message.obj = jsonobject1.getString("AuthSid");
            activity.handler.sendMessage(message);
            activity.saveAuthSid(jsonobject1.getString("AuthSid"));
        }
        catch(Exception exception) {
            Message errorMessage = new Message();
            errorMessage.what = 1;
            activity.handler.sendMessage(errorMessage);
            return;
        }
    }
}
