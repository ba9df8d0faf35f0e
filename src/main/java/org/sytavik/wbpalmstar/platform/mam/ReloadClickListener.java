package org.sytavik.wbpalmstar.platform.mam;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

    final MAMFormActivity activity;

    ReloadClickListener(MAMFormActivity mamformactivity) {
        activity = mamformactivity;
    }

    public final void onClick(View view) {
        activity.pollStatus();
    }
}
