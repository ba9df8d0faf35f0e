/*
 * Handles a dialog button by finishing the form activity, first posting RESULT_OK with a "result"
 * extra of 0 unless its status is "InCourseOf".
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class MAMFormExitClickListener implements DialogInterface.OnClickListener {

    final MAMFormActivity activity;

    MAMFormExitClickListener(MAMFormActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Calling equals on the literal lets a null status fall through to the result branch
        // instead of throwing.
        if("InCourseOf".equals(activity.formStatus)) {
            activity.finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", 0);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
