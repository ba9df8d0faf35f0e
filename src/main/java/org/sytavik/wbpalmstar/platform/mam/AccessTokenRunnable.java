package org.sytavik.wbpalmstar.platform.mam;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;
import org.sytavik.wbpalmstar.platform.analytics.Md5Util;

final class AccessTokenRunnable
    implements Runnable {

    final MAMFormActivity activity;
    private final String password;

    AccessTokenRunnable(MAMFormActivity mamformactivity,
            String s) {
        activity = mamformactivity;
        password = s;
    }

    public final void run() {
        String s = (new StringBuilder(String.valueOf(activity.baseUrl))).append("/term/")
                .append(activity.getTermKey()).append("/at").toString();
        String s1 = HttpRequest.get(s, activity.context);
        Message message = new Message();
        if(TextUtils.isEmpty(s1)) {
            message.what = 1;
            activity.handler.sendMessage(message);
            return;
        }
        try {
            JSONObject jsonobject = new JSONObject(s1);
            if("ok".equals(jsonobject.getString("status"))) {
                JSONObject jsonobject1 = new JSONObject(jsonobject.getString("info"));
                String s2 = jsonobject1.getString("p1");
                String s3 = jsonobject1.getString("p2");
                String s4 = Rc4Util.decrypt(s2, password);
                if(s3.equals(Md5Util.md5(new String[] { s4, password }))) {
                    activity.saveAuthStatus(2, s4);
                    message.what = 5;
                    activity.handler.sendMessage(message);
                    return;
                }
                message.what = 6;
                activity.handler.sendMessage(message);
                return;
            }
            message.what = 9;
            activity.handler.sendMessage(message);
        }
        catch(Exception exception) {
            message.what = 1;
            activity.handler.sendMessage(message);
            return;
        }
    }
}
