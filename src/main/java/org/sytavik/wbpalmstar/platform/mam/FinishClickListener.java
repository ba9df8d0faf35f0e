package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {

    final MAMFormActivity activity;

    FinishClickListener(MAMFormActivity mamformactivity) {
        activity = mamformactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.finish();
    }
}
