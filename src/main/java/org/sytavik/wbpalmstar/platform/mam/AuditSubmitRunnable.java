/*
 * Background job that POSTs the given form parameters to baseUrl + "/term/" + termId + "/" and
 * reports to the activity's handler. An ok status sends code 4 with info.auditSid as the message
 * object. An empty reply sends 1, while a non-ok status or any parse failure, including a missing
 * auditSid, sends 2.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.os.Message;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;

final class AuditSubmitRunnable implements Runnable {

    final MAMFormActivity activity;
    /**
     * Raw List of request parameters handed straight to HttpRequest.post; this class neither reads
     * nor alters it.
     */
    private final List params;

    AuditSubmitRunnable(MAMFormActivity activity, List params) {
        this.activity = activity;
        this.params = params;
    }

    public final void run() {
        String url = (new StringBuilder(String.valueOf(activity.baseUrl))).append("/term/")
                .append(activity.termId).append("/").toString();
        String response = HttpRequest.post(url, params, activity.context);
        Message message = new Message();
        if(TextUtils.isEmpty(response)) {
            message.what = 1;
            activity.handler.sendMessage(message);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            if("ok".equals(json.getString("status"))) {
                message.what = 4;
                message.obj = (new JSONObject(json.getString("info"))).getString("auditSid");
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
