/*
 * Click handler for the verification-code submit button. It reads codeEdit and passes the text on
 * to PolicyInfoActivity.verifyCode only if it is exactly 6 characters long. An empty or
 * wrong-length entry shows a toast saying the code must be 6 characters.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

final class VerifyCodeClickListener implements View.OnClickListener {
    final PolicyInfoActivity activity;

    VerifyCodeClickListener(PolicyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String code = this.activity.codeEdit.getText().toString();
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            Toast.makeText(this.activity, "验证码必须是6位密码!", Toast.LENGTH_LONG).show();
        } else {
            PolicyInfoActivity.verifyCode(this.activity, code);
        }
    }
}
