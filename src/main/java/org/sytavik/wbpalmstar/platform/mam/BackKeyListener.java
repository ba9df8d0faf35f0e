/*
 * Dialog key listener that consumes the Back key by returning true, so Back cannot dismiss the
 * dialog it is attached to. Every other key returns false and is handled as usual.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final PolicyActivity activity;

    BackKeyListener(PolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
