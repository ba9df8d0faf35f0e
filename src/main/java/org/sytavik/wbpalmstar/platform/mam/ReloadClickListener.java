/*
 * View click handler whose only action is MAMFormActivity.pollStatus; it shows no dialog or toast
 * itself.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

    final MAMFormActivity activity;

    ReloadClickListener(MAMFormActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.pollStatus();
    }
}
