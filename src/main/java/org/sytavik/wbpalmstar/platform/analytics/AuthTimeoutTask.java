/*
 * Runnable that shows a non-cancelable two-button dialog on the owner's context. The positive
 * button ends the process through AuthExitListener. The negative button hands the stored app key,
 * user id and token to ReauthClickListener so another attempt can be requested.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.AlertDialog;

final class AuthTimeoutTask
implements Runnable {
    final ErrorDialogHelper owner;
    /**
     * These three values are held here only to pass on to ReauthClickListener when the dialog is
     * built.
     */
    private final String appKey;
    private final String userId;
    private final String token;

    AuthTimeoutTask(ErrorDialogHelper owner, String appKey, String userId, String token) {
        this.owner = owner;
        this.appKey = appKey;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public final void run() {
        // Because setCancelable(false) is set, back or outside taps cannot close the dialog, so
        // the user must pick one of the two buttons.
        new AlertDialog.Builder(this.owner.context).setMessage("\u60a8\u7684\u5e94\u7528\u529f\u80fd\u5c06\u53d7\u5230\u9650\u5236").setTitle("\u8ba4\u8bc1\u8d85\u65f6").setCancelable(false).setPositiveButton("\u9000\u51fa\u5e94\u7528", new AuthExitListener(this)).setNegativeButton("\u91cd\u65b0\u8ba4\u8bc1", new ReauthClickListener(this, this.appKey, this.userId, this.token)).show();
    }
}
