/*
 * Click handler that checks the typed password before calling verifyPassword. Empty input gets one
 * long toast, and input whose length is not 16 or for which MAMFormActivity.isDigits is false gets
 * another.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

final class PasswordInputClickListener implements View.OnClickListener {

    final MAMFormActivity activity;

    PasswordInputClickListener(MAMFormActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        String password = activity.passwordInput.getText().toString();
        if(TextUtils.isEmpty(password)) {
            Toast.makeText(activity.context, "\u8BA4\u8BC1\u5BC6\u7801\u4E0D\u80FD\u4E3A\u7A7A!", Toast.LENGTH_LONG).show();
        } else
        if(password.length() != 16 || !MAMFormActivity.isDigits(password)) {
            Toast.makeText(activity.context, "\u8BA4\u8BC1\u5BC6\u7801\u5FC5\u987B\u4E3A16\u4F4D\u6570\u5B57!", Toast.LENGTH_LONG).show();
        } else {
            activity.verifyPassword(password);
        }
    }
}
