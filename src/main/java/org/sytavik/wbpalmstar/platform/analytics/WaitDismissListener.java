/*
 * Click handler that cancels an UpdateDialog: it sets the cancelled flag, finishes the dialog,
 * then wakes one thread waiting on its waitLock.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.DialogInterface;

final class WaitDismissListener
implements DialogInterface.OnClickListener {
    final UpdateDialog owner;

    WaitDismissListener(UpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Set before the lock is taken, so a thread woken by the notify below already sees the
        // cancellation.
        this.owner.cancelled = true;
        this.owner.finish();
        if (this.owner.waitLock != null) {
            Object object = this.owner.waitLock;
            // notify requires holding the lock's monitor; called outside this block it would throw
            // IllegalMonitorStateException.
            synchronized (object) {
                this.owner.waitLock.notify();
                return;
            }
        }
    }
}
