/*
 * Click handler for the only button of the dialog that MessageDialogTask shows.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.DialogInterface;
import android.os.Process;

final class MessageExitListener
implements DialogInterface.OnClickListener {
    final MessageDialogTask owner;

    MessageExitListener(MessageDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kills the current process outright; no dialog cleanup or other shutdown step runs before
        // it.
        Process.killProcess(Process.myPid());
    }
}
