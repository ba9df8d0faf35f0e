package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;
import android.content.Intent;

final class CancelResultClickListener implements DialogInterface.OnClickListener {

    final MAMFormActivity activity;

    CancelResultClickListener(MAMFormActivity mamformactivity) {
        activity = mamformactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        Intent intent = new Intent();
        intent.putExtra("result", 0);
        activity.setResult(-1, intent);
        activity.finish();
    }
}
