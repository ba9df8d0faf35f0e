package org.sytavik.wbpalmstar.platform.mam;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyBlocker implements DialogInterface.OnKeyListener {
    final PolicyInfoActivity activity;

    SearchKeyBlocker(PolicyInfoActivity this$0) {
        this.activity = this$0;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 84) {
            return true;
        }
        return false;
    }
}
