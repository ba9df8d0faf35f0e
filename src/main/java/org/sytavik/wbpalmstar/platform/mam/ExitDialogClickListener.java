/*
 * Dialog button listener that leaves PolicyInfoActivity. When authType is "InCourseOf", it
 * finishes without setting a result. In every other case it returns RESULT_OK with result=0.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final PolicyInfoActivity activity;

    ExitDialogClickListener(PolicyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if ("InCourseOf".equals(this.activity.authType)) {
            this.activity.finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", 0);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
