/*
 * Dialog that uses the platform Theme with no title bar and is owned by the Activity it was built
 * with. The back key is swallowed on key down, and on key up it kills the whole app process
 * instead of closing the dialog.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

public final class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context, android.R.style.Theme);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The cast means the context must be an Activity; any other Context throws
        // ClassCastException here.
        setOwnerActivity((Activity) context);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
        default:
            return super.onKeyDown(keyCode, event);

        case KeyEvent.KEYCODE_BACK:
            return true;
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
        default:
            return super.onKeyUp(keyCode, event);

        case KeyEvent.KEYCODE_BACK:
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
    }
}
