/*
 * Background job that GETs the form definition from baseUrl + "/term/" + ApiPaths.appId + "/form"
 * and posts the result to the activity's handler. An ok status sends code 3 with the info string
 * as the object, which MAMFormHandler passes to showForm. An empty reply sends 1, while a non-ok
 * status or any exception sends 2.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.ApiPaths;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;

final class FormFetchRunnable implements Runnable {

    final MAMFormActivity activity;

    FormFetchRunnable(MAMFormActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        Message message = new Message();
        // The URL is built inside the try block as well, so an exception while building it also
        // ends in code 2.
        try {
            String url = (new StringBuilder(String.valueOf(activity.baseUrl))).append("/term/")
                    .append(ApiPaths.appId).append("/form").toString();
            String response = HttpRequest.get(url, activity.context);
            if(TextUtils.isEmpty(response)) {
                message.what = 1;
                activity.handler.sendMessage(message);
                return;
            }
            JSONObject json = new JSONObject(response);
            if("ok".equals(json.getString("status"))) {
                message.what = 3;
                message.obj = json.getString("info");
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
