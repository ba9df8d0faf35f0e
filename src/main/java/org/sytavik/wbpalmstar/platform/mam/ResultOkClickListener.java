/*
 * Click handler for the form's OK button on PolicyInfoActivity. If the form layout is hidden
 * (GONE), the first press shows it with an empty message. Otherwise the press returns RESULT_OK
 * with result=-1 and finishes.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ResultOkClickListener implements View.OnClickListener {
    final PolicyInfoActivity activity;

    ResultOkClickListener(PolicyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.formLayout.getVisibility() == View.GONE) {
            PolicyInfoActivity.showInputForm(this.activity, false, false, "");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", -1);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
