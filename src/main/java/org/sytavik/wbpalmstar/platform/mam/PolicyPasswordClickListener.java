/*
 * Click handler for PolicyActivity's passiveInput field that makes the same checks as
 * PasswordInputClickListener. It shows a toast for empty input, or for input that is not 16 long
 * or fails PolicyActivity.isDigits, and otherwise calls verifyPassword.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

final class PolicyPasswordClickListener implements View.OnClickListener {

    final PolicyActivity activity;

    PolicyPasswordClickListener(PolicyActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        String password = activity.passiveInput.getText().toString();
        if(TextUtils.isEmpty(password)) {
            Toast.makeText(activity, "\u8ba4\u8bc1\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a!", Toast.LENGTH_LONG).show();
        } else
        if(password.length() != 16 || !PolicyActivity.isDigits(password)) {
            Toast.makeText(activity, "\u8ba4\u8bc1\u5bc6\u7801\u5fc5\u987b\u4e3a16\u4f4d\u6570\u5b57!", Toast.LENGTH_LONG).show();
        } else {
            activity.verifyPassword(password);
        }
    }
}
