package org.sytavik.wbpalmstar.platform.mam;

import android.content.Intent;
import android.view.View;

final class ResultOkClickListener implements View.OnClickListener {
    final PolicyInfoActivity activity;

    ResultOkClickListener(PolicyInfoActivity this$0) {
        this.activity = this$0;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        if (this.activity.formLayout.getVisibility() == 8) {
            PolicyInfoActivity.showInputForm(this.activity, false, false, "");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", -1);
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
