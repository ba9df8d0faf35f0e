package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;

final class PolicyFinishClickListener implements DialogInterface.OnClickListener {

    final PolicyActivity activity;

    PolicyFinishClickListener(PolicyActivity policyactivity) {
        activity = policyactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.finish();
    }
}
