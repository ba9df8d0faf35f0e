/*
 * Dialog button listener that closes the dialog and then clears user input, depending on the mode
 * it was built with.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.util.List;

final class ClearInputClickListener implements DialogInterface.OnClickListener {
    final PolicyInfoActivity activity;
    private final int mode;

    ClearInputClickListener(PolicyInfoActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Mode 0 blanks every EditText in the activity's inputViews list and skips other views.
        // Mode 2 clears only the verification-code field. Any other mode only dismisses the
        // dialog.
        if (this.mode == 0) {
            for (View inputV : (List<View>) this.activity.inputViews) {
                if (inputV instanceof EditText) {
                    ((EditText) inputV).setText("");
                }
            }
        } else if (2 == this.mode) {
            this.activity.codeEdit.setText("");
        }
    }
}
