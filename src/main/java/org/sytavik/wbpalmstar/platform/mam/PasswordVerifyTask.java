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
 * Passive sign-in with the administrator's 16-digit password: POST /directAt with its MD5; the
 * token comes back RC4-encrypted with the password and is kept when its MD5 signature holds.
 */
final class PasswordVerifyTask extends AsyncTask {

    final PolicyActivity activity;
    private final String password;

    PasswordVerifyTask(PolicyActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    protected final void onPreExecute() {
        activity.showProgressDialog(null);
    }

    protected final Object doInBackground(Object... params) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("md5Pwd", Md5Util.md5(new String[] { password })));
        return HttpRequest.post(activity.host + "/term/" + activity.softToken + "/directAt", nvps, activity);
    }

    protected final void onPostExecute(Object result) {
        String response = (String) result;
        activity.progressDialog.dismiss();
        if (TextUtils.isEmpty(response)) {
            activity.showDialog("认证失败，是否重新认证？", 2, null);
            return;
        }
        try {
            JSONObject resJson = new JSONObject(response);
            if ("ok".equals(resJson.getString("status"))) {
                JSONObject info = new JSONObject(resJson.getString("info"));
                String token = Rc4Util.decrypt(info.getString("p1"), password);
                if (info.getString("p2").equals(Md5Util.md5(new String[] { token, password }))) {
                    activity.saveAccessToken(token);
                    activity.requestAudit();
                    return;
                }
            }
        } catch (Exception e) {
        }
        activity.showDialog("您的认证失败，请重新提交申请！", 0, null);
    }
}
