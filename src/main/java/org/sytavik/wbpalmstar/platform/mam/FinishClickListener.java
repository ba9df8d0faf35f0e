/*
 * Dialog button handler that only finishes MAMFormActivity and sets no result extra, unlike
 * CancelResultClickListener, which returns result 0.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {

    final MAMFormActivity activity;

    FinishClickListener(MAMFormActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
