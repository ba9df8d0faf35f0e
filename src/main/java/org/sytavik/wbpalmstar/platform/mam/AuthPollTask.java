/*
 * AsyncTask that polls for an access token that needs no password, using the audit id the activity
 * holds. doInBackground GETs host + "/term/" + getAuditSid() + "/atWithoutPwd", sleeping 10
 * seconds first when the activity is already waiting. onPostExecute then acts on the status: ok
 * saves the token and calls requestAudit, "waitting" marks the activity waiting and calls
 * pollStatus, and every other outcome clears waiting, dismisses the progress dialog and shows a
 * type-2 dialog. The waiting flag is the shared state that spaces out successive fetches.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;

final class AuthPollTask extends AsyncTask {

    final PolicyActivity activity;

    AuthPollTask(PolicyActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the raw reply, or null when it is empty; the sleep runs on the worker thread, not
     * the UI thread.
     */
    private String fetchAtWithoutPwd() {
        // while waiting for approval, wait before polling again
        if(activity.isWaiting()) {
            try {
                Thread.sleep(10000L);
            }
            catch(InterruptedException e) {
                // An interrupt only logs here; the request is still sent right away.
                e.printStackTrace();
            }
        }
        String url = (new StringBuilder(String.valueOf(activity.host))).append("/term/")
                .append(activity.getAuditSid()).append("/atWithoutPwd").toString();
        String response = HttpRequest.get(url, activity);
        if(TextUtils.isEmpty(response)) {
            return null;
        }
        return response;
    }

    protected final void onPostExecute(Object result) {
        String response = (String)result;
        if(TextUtils.isEmpty(response)) {
            activity.progressDialog.dismiss();
            activity.showDialog("\u8ba4\u8bc1\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u8ba4\u8bc1\uff1f", 2, null);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            if("ok".equals(status)) {
                activity.progressDialog.dismiss();
                activity.setWaiting(false);
                String accessToken = json.getString("accessToken");
                activity.saveAccessToken(accessToken);
                activity.requestAudit();
                return;
            }
            // The status text "waitting" must match the server exactly; the progress dialog stays
            // up here, and the flag makes any later fetchAtWithoutPwd sleep 10 seconds first.
            if("waitting".equals(status)) {
                activity.setWaiting(true);
                activity.pollStatus();
                return;
            }
            if("denied".equals(status) || "failed".equals(status)) {
                activity.progressDialog.dismiss();
                activity.setWaiting(false);
                activity.showDialog("\u8ba4\u8bc1\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u8ba4\u8bc1\uff1f", 2, null);
                return;
            }
            activity.progressDialog.dismiss();
            activity.setWaiting(false);
            activity.showDialog("\u8ba4\u8bc1\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u8ba4\u8bc1\uff1f", 2, null);
        }
        catch(Exception exception) {
            activity.progressDialog.dismiss();
            activity.setWaiting(false);
            activity.showDialog("\u8ba4\u8bc1\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u8ba4\u8bc1\uff1f", 2, null);
        }
    }

    protected final void onPreExecute() {
        // A dialog is shown only when none is visible, so repeated polls reuse one dialog instead
        // of stacking new ones.
        if(activity.progressDialog == null || !activity.progressDialog.isShowing())
            activity.showProgressDialog("\u6B63\u5728\u7B49\u5F85\u6388\u6743...");
    }

    protected final Object doInBackground(Object... params) {
        return fetchAtWithoutPwd();
    }
}
