package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public final class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context, 16973829);
        getWindow().requestFeature(1);
        setOwnerActivity((Activity) context);
    }

    @Override
    public final boolean onKeyDown(int keycode, KeyEvent keyevent) {
        switch(keycode) {
        default:
            return super.onKeyDown(keycode, keyevent);

        case 4:
            return true;
        }
    }

    @Override
    public final boolean onKeyUp(int keycode, KeyEvent keyevent) {
        switch(keycode) {
        default:
            return super.onKeyUp(keycode, keyevent);

        case 4:
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
    }
}
