package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;
import android.content.Intent;

final class MAMFormExitClickListener implements DialogInterface.OnClickListener {

    final MAMFormActivity activity;

    MAMFormExitClickListener(MAMFormActivity mamformactivity) {
        activity = mamformactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        if("InCourseOf".equals(activity.formStatus)) {
            activity.finish();
            return;
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", 0);
            activity.setResult(-1, intent);
            activity.finish();
            return;
        }
    }
}
