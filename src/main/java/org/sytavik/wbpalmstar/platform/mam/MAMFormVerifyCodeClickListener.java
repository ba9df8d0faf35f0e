/*
 * Checks that the text typed into the given field is exactly six characters, handing it to the
 * activity's verify-code polling if so and otherwise only showing a long toast.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class MAMFormVerifyCodeClickListener implements View.OnClickListener {

    final MAMFormActivity activity;
    private final EditText codeInput;

    MAMFormVerifyCodeClickListener(MAMFormActivity activity,
            EditText codeInput) {
        this.activity = activity;
        this.codeInput = codeInput;
    }

    public final void onClick(View view) {
        String code = codeInput.getText().toString();
        // A five-character entry such as "12345" fails the length test and gets the toast, with no
        // polling started.
        if(TextUtils.isEmpty(code) || code.length() != 6) {
            Toast.makeText(activity.context, "\u9A8C\u8BC1\u7801\u5FC5\u987B\u662F6\u4F4D\u5BC6\u7801!", Toast.LENGTH_LONG).show();
        } else {
            activity.pollVerifyCodeStatus(code);
        }
    }
}
