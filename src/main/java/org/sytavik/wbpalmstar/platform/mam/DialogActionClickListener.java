/*
 * Dialog button listener for PolicyInfoActivity's result dialogs; the mode sets what happens when
 * the button is pressed.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class DialogActionClickListener implements DialogInterface.OnClickListener {
    final PolicyInfoActivity activity;
    private final String authorizeId;
    private final int mode;

    DialogActionClickListener(PolicyInfoActivity activity, int mode, String authorizeId) {
        this.activity = activity;
        this.mode = mode;
        this.authorizeId = authorizeId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 only closes the dialog, and the activity stays open.
        if (this.mode == 0) {
            dialog.dismiss();
            return;
        }
        // Mode 1 returns RESULT_OK with result=1 and the authorize id, which AuthSidTask passes in
        // as pendingData, then finishes.
        if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("result", 1);
            intent.putExtra("authorizeID", this.authorizeId);
            this.activity.setResult(Activity.RESULT_OK, intent);
        } else if (this.mode != 2) {
            return;
        } else {
            dialog.dismiss();
            // Mode 2 is the "retry?" answer. When the activity was started with startType 1, the
            // same intent is relaunched against PolicyActivity before this activity closes.
            if (1 == this.activity.startType) {
                Intent intent2 = this.activity.getIntent();
                intent2.setClass(this.activity, PolicyActivity.class);
                this.activity.startActivity(intent2);
                this.activity.finish();
            }
        }
        this.activity.finish();
    }
}
