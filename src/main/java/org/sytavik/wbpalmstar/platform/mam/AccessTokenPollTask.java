/*
 * Polls the MAM server for an access token on an AsyncTask and moves PolicyInfoActivity on
 * according to the JSON "status" it gets back. The background step may sleep first, then GETs
 * "<mamHost>/term/<termId>/atWithoutPwd". Back on the UI thread, "ok" stores the token as auth
 * step 2 and reports success. "waitting" marks the activity as waiting and calls pollToken again,
 * which makes a loop of polls. Every failure path shuts the progress dialog and offers a retry
 * dialog.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;

final class AccessTokenPollTask extends AsyncTask {
    final PolicyInfoActivity activity;

    AccessTokenPollTask(PolicyInfoActivity activity) {
        this.activity = activity;
    }

    protected final void onPreExecute() {
        // The "waiting for authorization" progress dialog is shown only when none is up, so a
        // chain of polls keeps reusing one dialog.
        if (this.activity.progressDialog == null || !this.activity.progressDialog.isShowing()) {
            PolicyInfoActivity.showProgress(this.activity, "正在等待授权...");
        }
    }

    protected final Object doInBackground(Object... params) {
        return waitAndFetchToken();
    }

    private String waitAndFetchToken() {
        // When shouldDelay reports true, the worker thread waits 10 s before asking, which spaces
        // out repeated polls; if it is interrupted, it asks at once.
        if (PolicyInfoActivity.shouldDelay(this.activity)) {
            try {
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        String response = HttpRequest.get(String.valueOf(this.activity.mamHost) + "/term/" + PolicyInfoActivity.getTermId(this.activity) + "/atWithoutPwd", this.activity);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return response;
    }

    protected final void onPostExecute(Object result) {
        String response = (String) result;
        if (TextUtils.isEmpty(response)) {
            this.activity.progressDialog.dismiss();
            PolicyInfoActivity.showResultDialog(this.activity, "认证失败，是否重新认证？", 2, null);
            return;
        }
        try {
            JSONObject resJson = new JSONObject(response);
            String status = resJson.getString("status");
            if ("ok".equals(status)) {
                this.activity.progressDialog.dismiss();
                PolicyInfoActivity.setWaiting(this.activity, false);
                String token = resJson.getString("accessToken");
                PolicyInfoActivity.setAuthStep(this.activity, 2, token);
                PolicyInfoActivity.onAuthSuccess(this.activity);
            } else if ("waitting".equals(status)) {
                PolicyInfoActivity.setWaiting(this.activity, true);
                PolicyInfoActivity.pollToken(this.activity);
            } else if ("denied".equals(status) || "failed".equals(status)) {
                this.activity.progressDialog.dismiss();
                PolicyInfoActivity.setWaiting(this.activity, false);
                PolicyInfoActivity.showResultDialog(this.activity, "认证失败，是否重新认证？", 2, null);
            }
        } catch (Exception e) {
            this.activity.progressDialog.dismiss();
            PolicyInfoActivity.setWaiting(this.activity, false);
            PolicyInfoActivity.showResultDialog(this.activity, "认证失败，是否重新认证？", 2, null);
        }
    }
}
