/*
 * Checks the terminal's authorization state with the MAM server and turns it into one of three
 * outcomes for PolicyInfoActivity: "audit", "success" or null. It GETs
 * "<mamHost>/term/<softToken>/authSid". When the reply says "auth", it signs the AuthSid with the
 * activity's auth key and POSTs that back, then reads the second reply. A "success" result leaves
 * the AuthSid in activity.pendingData. onPostExecute uses that value to build a completion dialog,
 * while "audit" shows the audit dialog and null offers a retry.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;
import org.sytavik.wbpalmstar.platform.analytics.Md5Util;

final class AuthSidTask extends AsyncTask {
    final PolicyInfoActivity activity;

    AuthSidTask(PolicyInfoActivity activity) {
        this.activity = activity;
    }

    protected final void onPreExecute() {
        PolicyInfoActivity.showProgress(this.activity, null);
    }

    private String checkAuthStatus() {
        String response = HttpRequest.get(String.valueOf(this.activity.mamHost) + "/term/" + this.activity.softToken + "/authSid", this.activity);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject resJson = new JSONObject(response);
            String statusJson = resJson.getString("status");
            if ("ok".equals(statusJson)) {
                JSONObject obj = new JSONObject(resJson.getString("info"));
                String authStatus = obj.getString("AuthStatus");
                // "auth" means the server needs proof of the key before it confirms. The md5Code
                // is Md5Util.sign over the auth key followed by the AuthSid, in that order.
                if ("auth".equals(authStatus)) {
                    List<NameValuePair> nvps = new ArrayList<>();
                    nvps.add(new BasicNameValuePair("md5Code", Md5Util.sign(new String[]{PolicyInfoActivity.getAuthKey(this.activity), obj.getString("AuthSid")})));
                    String response2 = HttpRequest.post(String.valueOf(this.activity.mamHost) + "/term/" + this.activity.softToken + "/authSid", nvps, this.activity);
                    // The AuthSid is saved before the second reply is checked, so it is stored
                    // even when that POST returns nothing.
                    PolicyInfoActivity.saveAuthSid(this.activity, obj.getString("AuthSid"));
                    if (TextUtils.isEmpty(response2)) {
                        return null;
                    }
                    JSONObject resJson2 = new JSONObject(response2);
                    String statusJson2 = resJson2.getString("status");
                    if ("ok".equals(statusJson2)) {
                        JSONObject obj2 = new JSONObject(resJson2.getString("info"));
                        String authStatus2 = obj2.getString("AuthStatus");
                        if ("audit".equals(authStatus2)) {
                            return "audit";
                        }
                        this.activity.pendingData = obj.getString("AuthSid");
                        PolicyInfoActivity.saveAuthSid(this.activity, this.activity.pendingData);
                        return "success";
                    }
                    // If the confirming POST comes back with a status other than "ok", the result
                    // is treated as still under audit, not as a failure.
                    return "audit";
                } else if ("audit".equals(authStatus)) {
                    return "audit";
                } else {
                    // Any AuthStatus other than "auth" or "audit" counts as already authorized.
                    this.activity.pendingData = obj.getString("AuthSid");
                    PolicyInfoActivity.saveAuthSid(this.activity, this.activity.pendingData);
                    return "success";
                }
            }
            // A first reply whose status is not "ok", or any parse error, gives null, which
            // onPostExecute shows as a failure.
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    protected final void onPostExecute(Object result) {
        String response = (String) result;
        this.activity.progressDialog.dismiss();
        if (TextUtils.isEmpty(response)) {
            PolicyInfoActivity.showResultDialog(this.activity, "认证失败，是否重新认证？", 2, null);
        } else if ("audit".equals(response)) {
            PolicyInfoActivity.showAuditDialog(this.activity);
        } else if ("success".equals(response)) {
            // pendingData is set to "" when empty, so the result dialog always gets a non-null
            // authorize id.
            if (TextUtils.isEmpty(this.activity.pendingData)) {
                this.activity.pendingData = "";
            }
            PolicyInfoActivity.showResultDialog(this.activity, "您已经完成了身份认证", 1, this.activity.pendingData);
        }
    }

    protected final Object doInBackground(Object... params) {
        return checkAuthStatus();
    }
}
