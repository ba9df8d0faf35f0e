/*
 * Runnable that shows a non-cancelable dialog with the given message and a single button whose
 * click ends the process via MessageExitListener.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.AlertDialog;

final class MessageDialogTask
implements Runnable {
    final ErrorDialogHelper owner;
    private final String message;

    MessageDialogTask(ErrorDialogHelper owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        // Since the dialog cannot be cancelled, its one button is the only way to leave it.
        new AlertDialog.Builder(this.owner.context).setMessage(this.message).setCancelable(false).setPositiveButton("\u786e\u5b9a", new MessageExitListener(this)).show();
    }
}
