package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;
import android.content.Intent;

final class PolicyCancelClickListener implements DialogInterface.OnClickListener {

    final PolicyActivity activity;

    PolicyCancelClickListener(PolicyActivity policyactivity) {
        activity = policyactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        Intent intent = new Intent();
        intent.putExtra("result", 0);
        activity.setResult(-1, intent);
        activity.finish();
    }
}
