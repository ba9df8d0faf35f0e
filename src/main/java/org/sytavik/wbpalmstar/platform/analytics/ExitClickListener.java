/*
 * Click handler for the exit button of the offline dialog that OfflineDialogTask builds.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.DialogInterface;
import android.os.Process;

final class ExitClickListener
implements DialogInterface.OnClickListener {
    final OfflineDialogTask owner;

    ExitClickListener(OfflineDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Ends the app's own process immediately, without dismissing the dialog first.
        Process.killProcess(Process.myPid());
    }
}
