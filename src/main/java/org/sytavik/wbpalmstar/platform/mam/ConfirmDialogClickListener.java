/*
 * Dialog button handler whose action depends on type. Type 0 just cancels the dialog. Type 1
 * finishes MAMFormActivity with result 1 and the authorizeID extra, then notifies the static
 * authListener if one is set. Any other type restarts authentication through sendAuthRequest.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    final MAMFormActivity activity;
    private final String authorizeId;
    private final int type;

    ConfirmDialogClickListener(MAMFormActivity activity, int type,
            String authorizeId) {
        this.activity = activity;
        this.type = type;
        this.authorizeId = authorizeId;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if(type == 0) {
            dialog.cancel();
            return;
        }
        if(type == 1) {
            Intent intent = new Intent();
            intent.putExtra("result", 1);
            intent.putExtra("authorizeID", authorizeId);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            if(MAMFormActivity.authListener != null) {
                MAMFormActivity.authListener.onAuthorized();
            }
        } else {
            // authMode sets the request mode: "Passive" gives 2, "Active" gives 1, and anything
            // else, including null, stays 0.
            int mode = 0;
            if("Passive".equals(activity.authMode))
                mode = 2;
            else
            if("Active".equals(activity.authMode))
                mode = 1;
            activity.sendAuthRequest(mode);
        }
    }
}
