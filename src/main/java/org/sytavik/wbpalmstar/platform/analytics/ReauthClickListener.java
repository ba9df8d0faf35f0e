/*
 * Click handler for the re-authenticate button. It closes the timeout dialog and sends message
 * code 1, carrying the credentials, to the handler of the ErrorDialogHelper behind
 * AuthTimeoutTask.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.DialogInterface;
import android.os.Message;

final class ReauthClickListener
implements DialogInterface.OnClickListener {
    final AuthTimeoutTask owner;
    private final String appKey;
    private final String userId;
    private final String token;

    ReauthClickListener(AuthTimeoutTask owner, String appKey, String userId, String token) {
        this.owner = owner;
        this.appKey = appKey;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Message message = new Message();
        message.what = 1;
        // The three values are joined with commas: for example, key "k", user "u" and token "t"
        // become "k,u,t". A null part appears as the text null.
        message.obj = String.valueOf(this.appKey) + "," + this.userId + "," + this.token;
        this.owner.owner.handler.sendMessage(message);
    }
}
