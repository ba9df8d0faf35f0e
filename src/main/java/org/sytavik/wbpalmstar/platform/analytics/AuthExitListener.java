/*
 * Click handler for the exit button of the authentication-timeout dialog that AuthTimeoutTask
 * builds.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.DialogInterface;
import android.os.Process;

final class AuthExitListener
implements DialogInterface.OnClickListener {
    final AuthTimeoutTask owner;

    AuthExitListener(AuthTimeoutTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Ends the app's own process at once, without dismissing the dialog first.
        Process.killProcess(Process.myPid());
    }
}
