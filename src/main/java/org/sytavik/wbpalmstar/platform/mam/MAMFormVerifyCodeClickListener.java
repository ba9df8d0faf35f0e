package org.sytavik.wbpalmstar.platform.mam;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class MAMFormVerifyCodeClickListener implements View.OnClickListener {

    final MAMFormActivity activity;
    private final EditText codeInput;

    MAMFormVerifyCodeClickListener(MAMFormActivity mamformactivity,
            EditText edittext) {
        activity = mamformactivity;
        codeInput = edittext;
    }

    public final void onClick(View view) {
        String s = codeInput.getText().toString();
        if(TextUtils.isEmpty(s) || s.length() != 6) {
            Toast.makeText(activity.context, "\u9A8C\u8BC1\u7801\u5FC5\u987B\u662F6\u4F4D\u5BC6\u7801!", 1).show();
            return;
        } else {
            activity.pollVerifyCodeStatus(s);
            return;
        }
    }
}
