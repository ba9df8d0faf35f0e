package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The "确定" of PolicyActivity's message dialog: type 1 returns result 1 with the authorizeID to
 * the caller, type 2 tries again (asks for the authorisation once a token is stored, polls while
 * waiting, else reloads the policies), others close.
 */
final class MessageConfirmClickListener implements DialogInterface.OnClickListener {

    final PolicyActivity activity;
    private final int type;
    private final String authorizeId;

    MessageConfirmClickListener(PolicyActivity activity, int type, String authorizeId) {
        this.activity = activity;
        this.type = type;
        this.authorizeId = authorizeId;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (type == 1) {
            Intent intent = new Intent();
            intent.putExtra("result", 1);
            intent.putExtra("authorizeID", authorizeId);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (type == 2) {
            if (activity.getAccessToken() != null) {
                activity.requestAudit();
            } else if (activity.isWaiting()) {
                activity.pollStatus();
            } else {
                activity.loadPolicies();
            }
        }
    }
}
