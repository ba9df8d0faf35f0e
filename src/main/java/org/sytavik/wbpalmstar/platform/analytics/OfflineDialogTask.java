/*
 * Runnable that shows a non-cancelable two-button dialog on the supplied context.
 * ExitClickListener ends the process. DismissClickListener closes this dialog and the helper's own
 * dialog so the app carries on.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.AlertDialog;
import android.content.Context;

final class OfflineDialogTask
implements Runnable {
    final ErrorDialogHelper owner;
    /**
     * Used instead of the owner's context, so the caller chooses which context hosts the dialog.
     */
    private final Context context;

    OfflineDialogTask(ErrorDialogHelper owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(this.context).setMessage("\u60a8\u7684\u5e94\u7528\u53ea\u80fd\u8bbf\u95ee\u79bb\u7ebf\u8d44\u6e90").setTitle("\u65e0\u53ef\u7528\u7f51\u7edc").setCancelable(false).setPositiveButton("\u9000\u51fa\u5e94\u7528", new ExitClickListener(this)).setNegativeButton("\u8fdb\u5165\u5e94\u7528", new DismissClickListener(this)).show();
    }
}
