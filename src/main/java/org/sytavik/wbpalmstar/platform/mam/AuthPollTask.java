package org.sytavik.wbpalmstar.platform.mam;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;

final class AuthPollTask extends AsyncTask {

    final PolicyActivity activity;

    AuthPollTask(PolicyActivity policyactivity) {
        activity = policyactivity;
    }

    private String fetchAtWithoutPwd() {
        // while waiting for approval, wait before polling again
        if(activity.isWaiting()) {
            try {
                Thread.sleep(10000L);
            }
            catch(InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
        String s1 = (new StringBuilder(String.valueOf(activity.host))).append("/term/")
                .append(activity.getAuditSid()).append("/atWithoutPwd").toString();
        String s = HttpRequest.get(s1, activity);
        if(TextUtils.isEmpty(s)) {
            return null;
        }
        return s;
    }

    protected final void onPostExecute(Object obj) {
        String response = (String)obj;
        if(TextUtils.isEmpty(response)) {
            activity.progressDialog.dismiss();
            activity.showDialog("\u8ba4\u8bc1\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u8ba4\u8bc1\uff1f", 2, null);
            return;
        }
        try {
            JSONObject jsonobject = new JSONObject(response);
            String s = jsonobject.getString("status");
            if("ok".equals(s)) {
                activity.progressDialog.dismiss();
                activity.setWaiting(false);
                String accessToken = jsonobject.getString("accessToken");
                activity.saveAccessToken(accessToken);
                activity.requestAudit();
                return;
            }
            if("waitting".equals(s)) {
                activity.setWaiting(true);
                activity.pollStatus();
                return;
            }
            if("denied".equals(s) || "failed".equals(s)) {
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
        if(activity.progressDialog == null || !activity.progressDialog.isShowing())
            activity.showProgressDialog("\u6B63\u5728\u7B49\u5F85\u6388\u6743...");
    }

    protected final Object doInBackground(Object aobj[]) {
        return fetchAtWithoutPwd();
    }
}
