package org.sytavik.wbpalmstar.platform.mam;

import android.view.View;

final class ViewIdClickListener implements View.OnClickListener {
    final PolicyInfoActivity activity;

    ViewIdClickListener(PolicyInfoActivity this$0) {
        this.activity = this$0;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.activity.pendingImageKey = v.getId();
        PolicyInfoActivity.chooseImage(this.activity);
    }
}
