/*
 * Fetches the encrypted access token after the user has entered a code, and checks it before
 * accepting it. It GETs "<mamHost>/term/<termId>/at". From the "info" object it RC4-decrypts p1
 * with this task's key. It accepts the result only when p2 equals Md5Util.sign over the decrypted
 * token and the key. On a match the token is stored as auth step 2 and success is reported. The
 * dialog shown otherwise depends on activity.enabled.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;
import org.sytavik.wbpalmstar.platform.analytics.Md5Util;

final class VerifyCodeTask extends AsyncTask {
    final PolicyInfoActivity activity;
    private final String key;

    VerifyCodeTask(PolicyInfoActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    protected final void onPreExecute() {
        PolicyInfoActivity.showProgress(this.activity, null);
    }

    protected final Object doInBackground(Object... params) {
        String response = HttpRequest.get(String.valueOf(this.activity.mamHost) + "/term/" + PolicyInfoActivity.getTermId(this.activity) + "/at", this.activity);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return response;
    }

    protected final void onPostExecute(Object result) {
        String response = (String) result;
        this.activity.progressDialog.dismiss();
        if (TextUtils.isEmpty(response)) {
            PolicyInfoActivity.showResultDialog(this.activity, "认证失败，是否重新认证？", 2, null);
            return;
        }
        try {
            JSONObject resJson = new JSONObject(response);
            String status = resJson.getString("status");
            if ("ok".equals(status)) {
                JSONObject info = new JSONObject(resJson.getString("info"));
                String p1 = info.getString("p1");
                String p2 = info.getString("p2");
                // A wrong key still decrypts, but to garbage, so the p2 signature check is what
                // actually decides whether the key was right.
                String accessToken = Rc4Util.decrypt(p1, this.key);
                String sign = Md5Util.sign(new String[]{accessToken, this.key});
                if (p2.equals(sign)) {
                    PolicyInfoActivity.setAuthStep(this.activity, 2, accessToken);
                    PolicyInfoActivity.onAuthSuccess(this.activity);
                } else if (this.activity.enabled) {
                    PolicyInfoActivity.showDialog(this.activity, "验证码校验失败", 2);
                } else {
                    PolicyInfoActivity.showAuditDialog(this.activity);
                }
            } else if (this.activity.enabled) {
                PolicyInfoActivity.showDialog(this.activity, "验证码校验失败", 2);
            } else {
                PolicyInfoActivity.showResultDialog(this.activity, "您的认证失败，请重新提交申请！", 0, null);
            }
        } catch (Exception e) {
            PolicyInfoActivity.showResultDialog(this.activity, "认证失败，是否重新认证？", 2, null);
        }
    }
}
