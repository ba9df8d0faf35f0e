package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;
import android.content.Intent;

final class DialogActionClickListener implements DialogInterface.OnClickListener {
    final PolicyInfoActivity activity;
    private final String authorizeId;
    private final int mode;

    DialogActionClickListener(PolicyInfoActivity this$0, int m, String aid) {
        this.activity = this$0;
        this.mode = m;
        this.authorizeId = aid;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        if (this.mode == 0) {
            dialog.dismiss();
            return;
        }
        if (this.mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("result", 1);
            intent.putExtra("authorizeID", this.authorizeId);
            this.activity.setResult(-1, intent);
        } else if (this.mode != 2) {
            return;
        } else {
            dialog.dismiss();
            if (1 == this.activity.startType) {
                Intent intent2 = this.activity.getIntent();
                intent2.setClass(this.activity, PolicyActivity.class);
                this.activity.startActivity(intent2);
                this.activity.finish();
            }
        }
        this.activity.finish();
    }
}
