package org.sytavik.wbpalmstar.platform.mam;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

final class PolicyPasswordClickListener implements View.OnClickListener {

    final PolicyActivity activity;

    PolicyPasswordClickListener(PolicyActivity policyactivity) {
        activity = policyactivity;
    }

    public final void onClick(View view) {
        String s = activity.passiveInput.getText().toString();
        if(TextUtils.isEmpty(s)) {
            Toast.makeText(activity, "\u8ba4\u8bc1\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a!", 1).show();
            return;
        } else
        if(s.length() != 16 || !PolicyActivity.isDigits(s)) {
            Toast.makeText(activity, "\u8ba4\u8bc1\u5bc6\u7801\u5fc5\u987b\u4e3a16\u4f4d\u6570\u5b57!", 1).show();
            return;
        } else {
            activity.verifyPassword(s);
            return;
        }
    }
}
