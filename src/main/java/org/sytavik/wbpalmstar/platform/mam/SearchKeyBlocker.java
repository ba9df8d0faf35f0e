/*
 * Dialog key listener that consumes the Search key by returning true, so it cannot act while the
 * dialog is up. All other keys return false and are handled normally.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyBlocker implements DialogInterface.OnKeyListener {
    final PolicyInfoActivity activity;

    SearchKeyBlocker(PolicyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
