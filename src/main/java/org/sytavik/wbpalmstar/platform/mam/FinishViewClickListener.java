/*
 * View click handler that finishes MAMFormActivity without setting a result; FinishClickListener
 * does the same from a dialog button.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.view.View;

final class FinishViewClickListener implements View.OnClickListener {

    final MAMFormActivity activity;

    FinishViewClickListener(MAMFormActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.finish();
    }
}
