/*
 * Handler for the offline dialog's enter button: it closes the clicked dialog, then the helper's
 * own dialog when one is set.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.DialogInterface;

final class DismissClickListener
implements DialogInterface.OnClickListener {
    final OfflineDialogTask owner;

    DismissClickListener(OfflineDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.owner.owner.dialog != null) {
            this.owner.owner.dialog.dismiss();
        }
    }
}
