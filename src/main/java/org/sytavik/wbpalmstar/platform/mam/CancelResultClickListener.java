/*
 * Dialog button handler that ends MAMFormActivity with RESULT_OK and a "result" extra of 0, so the
 * caller can tell this apart from result 1, which ConfirmDialogClickListener sets.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class CancelResultClickListener implements DialogInterface.OnClickListener {

    final MAMFormActivity activity;

    CancelResultClickListener(MAMFormActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.putExtra("result", 0);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
