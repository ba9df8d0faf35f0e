/*
 * Background job that asks the server for this terminal's authorization state at baseUrl +
 * "/term/" + termId + "/authSid" and turns the answer into a handler code. When the state is
 * "auth", it POSTs md5Code, the Md5Util digest of getAuthKey() and AuthSid, to the same URL and
 * reads the state from that reply instead. A state of "audit" sends 6, and any other state sends 7
 * with AuthSid as the message object. An empty reply, a non-ok first status or any exception sends
 * 1, while a non-ok status on the POST reply sends 6.
 */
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

    AuthStatusRunnable(MAMFormActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        String url = (new StringBuilder(String.valueOf(activity.baseUrl))).append("/term/")
                .append(activity.termId).append("/authSid").toString();
        String response = HttpRequest.get(url, activity.context);
        Message message = new Message();
        if(TextUtils.isEmpty(response)) {
            message.what = 1;
            activity.handler.sendMessage(message);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            if(!"ok".equals(json.getString("status"))) {
                message.what = 1;
                activity.handler.sendMessage(message);
                return;
            }
            JSONObject info = new JSONObject(json.getString("info"));
            if("auth".equals(info.getString("AuthStatus"))) {
                ArrayList list = new ArrayList();
                list.add(new BasicNameValuePair("md5Code", Md5Util.md5(new String[] {
                        activity.getAuthKey(), info.getString("AuthSid") })));
                String authResponse = HttpRequest.post((new StringBuilder(String.valueOf(activity.baseUrl)))
                        .append("/term/").append(activity.termId).append("/authSid").toString(), list,
                        activity.context);
                // AuthSid is saved before the POST reply is checked, so it is kept even when that
                // reply is empty and code 1 follows.
                activity.saveAuthSid(info.getString("AuthSid"));
                if(TextUtils.isEmpty(authResponse)) {
                    message.what = 1;
                    activity.handler.sendMessage(message);
                    return;
                }
                JSONObject authJson = new JSONObject(authResponse);
                if("ok".equals(authJson.getString("status"))) {
                    if("audit".equals((new JSONObject(authJson.getString("info"))).getString("AuthStatus"))) {
                        message.what = 6;
                        activity.handler.sendMessage(message);
                        return;
                    }
                    // Any state other than "audit" counts as done; AuthSid is saved again after
                    // sending, with the same value as the earlier save.
                    message.what = 7;
                    message.obj = info.getString("AuthSid");
                    activity.handler.sendMessage(message);
                    activity.saveAuthSid(info.getString("AuthSid"));
                    return;
                }
                message.what = 6;
                activity.handler.sendMessage(message);
                return;
            }
            if("audit".equals(info.getString("AuthStatus"))) {
                message.what = 6;
                activity.handler.sendMessage(message);
                return;
            }
            message.what = 7;
            message.obj = info.getString("AuthSid");
            activity.handler.sendMessage(message);
            activity.saveAuthSid(info.getString("AuthSid"));
        }
        catch(Exception exception) {
            // A new Message is built here, so the error path never resends the instance that may
            // already have been passed to sendMessage before the exception.
            Message errorMessage = new Message();
            errorMessage.what = 1;
            activity.handler.sendMessage(errorMessage);
        }
    }
}
