/*
 * Sends the user's audit form fields to the MAM server and uses the reply to choose the next step
 * of PolicyInfoActivity's sign-in. The background step POSTs the name/value list to
 * "<mamHost>/term/<softToken>/". The UI step stores the returned auditSid and sets auth step 1. It
 * then either hands over to token polling ("Direct" audit type) or opens the verification-code
 * form with a message saying where the code was sent. The two branches on activity.enabled run the
 * same sequence. Only the enabled branch rejects an "authStatus" of "Denied", and the two branches
 * use different fallback messages.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;

final class AuditInfoTask extends AsyncTask {
    final PolicyInfoActivity activity;
    private final List params;

    AuditInfoTask(PolicyInfoActivity activity, List nvps) {
        this.activity = activity;
        this.params = nvps;
    }

    protected final void onPreExecute() {
        PolicyInfoActivity.showProgress(this.activity, null);
    }

    protected final Object doInBackground(Object... params) {
        // The response body is passed back as is; an empty body becomes null so that onPostExecute
        // gets one failure value.
        String response = HttpRequest.post(String.valueOf(this.activity.mamHost) + "/term/" + this.activity.softToken + "/", this.params, this.activity);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return response;
    }

    protected final void onPostExecute(Object result) {
        String info;
        String contactMsg;
        String response = (String) result;
        // The dialog is dismissed before any parsing, so each outcome below, including the toasts,
        // runs with the progress dialog already closed.
        this.activity.progressDialog.dismiss();
        if (this.activity.enabled) {
            try {
                JSONObject resJson = new JSONObject(response);
                if ("ok".equals(resJson.getString("status"))) {
                    JSONObject obj = new JSONObject(resJson.getString("info"));
                    this.activity.auditSid = obj.getString("auditSid");
                    // The auditSid is kept in the field and also saved through the activity before
                    // the Denied check, so it survives even when verification is refused.
                    PolicyInfoActivity.saveAuditSid(this.activity, this.activity.auditSid);
                    String wbApproval = null;
                    if (obj.has("authStatus")) {
                        wbApproval = obj.getString("authStatus");
                    }
                    // A denial ends the flow here with a plain dialog, before the auth step is
                    // raised to 1.
                    if ("Denied".equals(wbApproval)) {
                        PolicyInfoActivity.showDialog(this.activity, "您提交的用户信息验证失败", 0);
                        return;
                    }
                    PolicyInfoActivity.setAuthStep(this.activity, 1, null);
                    // In "Direct" audits the user types no code. The flow goes straight to polling
                    // for the token, and the form below is skipped.
                    if ("Direct".equals(this.activity.auditType)) {
                        PolicyInfoActivity.pollToken(this.activity);
                        return;
                    }
                    boolean isDigit = false;
                    String digitType = null;
                    if (obj.has("passwdType")) {
                        digitType = obj.getString("passwdType");
                    }
                    if ("digit".equals(digitType)) {
                        isDigit = true;
                    }
                    String mobileNo = null;
                    if (obj.has("mobileNo")) {
                        mobileNo = obj.getString("mobileNo");
                    }
                    // The message depends on which contacts are present. Phone only gives "code
                    // sent to phone X". Phone and email gives "sent to phone X and email Y". Email
                    // only gives "sent to email Y".
                    if (!TextUtils.isEmpty(mobileNo)) {
                        info = "6位验证码已经发送到您的手机" + mobileNo + "中。";
                    } else {
                        info = null;
                    }
                    String email = null;
                    if (obj.has("email")) {
                        email = obj.getString("email");
                    }
                    if (!TextUtils.isEmpty(email)) {
                        if (!TextUtils.isEmpty(mobileNo)) {
                            info = "6位验证码已经发送到您的手机" + mobileNo + "和邮箱" + email + "中。";
                        } else {
                            info = " 6位验证码已经发送到您的 邮箱" + email + "中";
                        }
                    }
                    // If neither contact came back, the user is told that no contact details were
                    // found and to contact the administrator.
                    if (TextUtils.isEmpty(info)) {
                        contactMsg = "未获取到您的通讯信息，请联系管理员。";
                    } else {
                        contactMsg = info;
                    }
                    PolicyInfoActivity.showInputForm(this.activity, true, isDigit, contactMsg);
                } else {
                    // A status other than "ok", a missing key, or a body that fails to parse all
                    // end in the same "failed to get information" toast.
                    Toast.makeText(this.activity, "获取信息失败!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this.activity, "获取信息失败!", Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                JSONObject resJson2 = new JSONObject(response);
                if ("ok".equals(resJson2.getString("status"))) {
                    JSONObject obj2 = new JSONObject(resJson2.getString("info"));
                    this.activity.auditSid = obj2.getString("auditSid");
                    PolicyInfoActivity.saveAuditSid(this.activity, this.activity.auditSid);
                    PolicyInfoActivity.setAuthStep(this.activity, 1, null);
                    if ("Direct".equals(this.activity.auditType)) {
                        PolicyInfoActivity.pollToken(this.activity);
                        return;
                    }
                    boolean isDigit2 = false;
                    String digitType2 = null;
                    if (obj2.has("passwdType")) {
                        digitType2 = obj2.getString("passwdType");
                    }
                    if ("digit".equals(digitType2)) {
                        isDigit2 = true;
                    }
                    String mobileNo2 = null;
                    if (obj2.has("mobileNo")) {
                        mobileNo2 = obj2.getString("mobileNo");
                    }
                    if (!TextUtils.isEmpty(mobileNo2)) {
                        info = "6位验证码已经发送到您的手机" + mobileNo2 + "中。";
                    } else {
                        info = null;
                    }
                    String email2 = null;
                    if (obj2.has("email")) {
                        email2 = obj2.getString("email");
                    }
                    if (!TextUtils.isEmpty(email2)) {
                        if (!TextUtils.isEmpty(mobileNo2)) {
                            info = "6位验证码已经发送到您的手机" + mobileNo2 + "和邮箱" + email2 + "中。";
                        } else {
                            info = " 6位验证码已经发送到您的 邮箱" + email2 + "中";
                        }
                    }
                    if (TextUtils.isEmpty(info)) {
                        // Here the fallback tells the user to get the 6-digit code from the
                        // administrator, not that contact details are missing.
                        contactMsg = "您的6位验证码请联系管理员获取。";
                    } else {
                        contactMsg = info;
                    }
                    PolicyInfoActivity.showInputForm(this.activity, true, isDigit2, contactMsg);
                } else {
                    Toast.makeText(this.activity, "获取信息失败!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e2) {
                Toast.makeText(this.activity, "获取信息失败!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
