/*
 * Dialog button handler that only finishes PolicyActivity and returns no result extra, the
 * PolicyActivity counterpart of FinishClickListener.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;

final class PolicyFinishClickListener implements DialogInterface.OnClickListener {

    final PolicyActivity activity;

    PolicyFinishClickListener(PolicyActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
