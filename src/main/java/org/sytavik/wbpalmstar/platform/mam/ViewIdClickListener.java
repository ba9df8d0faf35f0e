/*
 * Click handler for image slots. It stores the clicked view's id in pendingImageKey before calling
 * chooseImage, which keeps a record of which slot the picked image belongs to.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.view.View;

final class ViewIdClickListener implements View.OnClickListener {
    final PolicyInfoActivity activity;

    ViewIdClickListener(PolicyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.pendingImageKey = v.getId();
        PolicyInfoActivity.chooseImage(this.activity);
    }
}
