package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;
import android.content.Intent;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    final MAMFormActivity activity;
    private final String authorizeId;
    private final int type;

    ConfirmDialogClickListener(MAMFormActivity mamformactivity, int i,
            String s) {
        activity = mamformactivity;
        type = i;
        authorizeId = s;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        if(type == 0) {
            dialoginterface.cancel();
            return;
        }
        if(type == 1) {
            Intent intent = new Intent();
            intent.putExtra("result", 1);
            intent.putExtra("authorizeID", authorizeId);
            activity.setResult(-1, intent);
            activity.finish();
            if(MAMFormActivity.authListener != null) {
                MAMFormActivity.authListener.onAuthorized();
                return;
            }
        } else {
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
