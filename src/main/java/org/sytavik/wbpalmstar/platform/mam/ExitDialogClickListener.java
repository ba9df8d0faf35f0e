package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;
import android.content.Intent;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final PolicyInfoActivity activity;

    ExitDialogClickListener(PolicyInfoActivity this$0) {
        this.activity = this$0;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        if ("InCourseOf".equals(this.activity.authType)) {
            this.activity.finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", 0);
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
