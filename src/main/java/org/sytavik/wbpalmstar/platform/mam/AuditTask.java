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

/**
 * PolicyActivity's query of the terminal's authorisation (/authSid), as AuthSidTask does for
 * PolicyInfoActivity: when the server offers an AuthSid, it is signed with the stored access token.
 */
final class AuditTask extends AsyncTask {

    final PolicyActivity activity;
    private String authSid;

    AuditTask(PolicyActivity activity) {
        this.activity = activity;
    }

    protected final void onPreExecute() {
        activity.showProgressDialog(null);
    }

    protected final Object doInBackground(Object... params) {
        String url = activity.host + "/term/" + activity.softToken + "/authSid";
        try {
            String response = HttpRequest.get(url, activity);
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            JSONObject resJson = new JSONObject(response);
            if (!"ok".equals(resJson.getString("status"))) {
                return "failed";
            }
            JSONObject obj = new JSONObject(resJson.getString("info"));
            String authStatus = obj.getString("AuthStatus");
            if ("audit".equals(authStatus)) {
                return "audit";
            }
            authSid = obj.getString("AuthSid");
            if ("auth".equals(authStatus)) {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("md5Code", Md5Util.sign(new String[] { activity.getAccessToken(), authSid })));
                String response2 = HttpRequest.post(url, nvps, activity);
                if (TextUtils.isEmpty(response2)) {
                    return null;
                }
                if (!"ok".equals(new JSONObject(response2).getString("status"))) {
                    return "failed";
                }
            }
            activity.saveAuthorizeId(authSid);
            return "success";
        } catch (Exception e) {
            return "failed";
        }
    }

    protected final void onPostExecute(Object result) {
        activity.progressDialog.dismiss();
        if (result == null) {
            activity.showDialog("认证失败，是否重新认证？", 2, null);
        } else if ("audit".equals(result)) {
            activity.showDialog("您的认证申请正在等待管理员审核，请稍后重试。", 2, null);
        } else if ("success".equals(result)) {
            activity.showDialog("您已经完成了身份认证", 1, authSid);
        } else {
            activity.showDialog("您的认证失败，请重新提交申请！", 0, null);
        }
    }
}
