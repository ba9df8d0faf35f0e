/*
 * Turns broadcasts from the MDM service side into Messages on a Handler supplied by the caller.
 * The constructor registers one receiver on the application context for eight action strings. Each
 * matching intent becomes a Message whose what is one of the WHAT_ codes, with its string extra
 * copied into obj, or its status parsed into arg1. clean must be called to unregister the
 * receiver, and because it nulls the reference, calling it again does nothing.
 */
package org.sytavik.wbpalmstar.plugin.uexMDM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.sytavik.wbpalmstar.plugin.uexMDM.util.LogUtils;

public class CallbackHandler {

    /**
     * These what codes are shared with the plugin's handleMessage, which compares msg.what against
     * them, so the values 0 to 7 must stay distinct.
     */
    public static final int WHAT_CBONCROSSCHANGED = 0;
    public static final int WHAT_CBLOGIN = 1;
    public static final int WHAT_APPEXIST = 2;
    public static final int WHAT_CBBACKUPCONTACTS = 3;
    public static final int WHAT_CBRESTORECONTACTS = 4;
    public static final int WHAT_CBISRESTRICTMEM = 5;
    public static final int WHAT_CBCHECKISNEEDVERIFYCODE = 6;
    public static final int WHAT_CBCHECKVERIFYCODE = 7;

    /**
     * This is non-null from construction until clean runs, and null marks the receiver as already
     * unregistered.
     */
    private CallbackBroadcastReceiver reciver = null;
    private Handler handler;
    private Context mCtx;

    public CallbackHandler(Context call, Handler handler) {
        this.handler = handler;
        reciver = new CallbackBroadcastReceiver();
        // The receiver is registered on the application context, so clean has to unregister it on
        // that same context, which mCtx keeps.
        mCtx = call.getApplicationContext();
        Log.d("mdmFlowerController", "callbackHandler create, register broadcast");
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.cbOnCrossChanged");
        filter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.cbLogin");
        filter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.exit");
        filter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.cbRestoreContacts");
        filter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.cbBackupContacts");
        filter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.isRestrictMEM");
        filter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.checkIsNeedVerifyCode");
        filter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.checkVerifyCode");
        // From API 33 a dynamic receiver must state whether it is exported, and
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from being delivered to it. Older
        // versions use the two-argument call because that flag does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mCtx.registerReceiver(reciver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mCtx.registerReceiver(reciver, filter);
        }
    }

    /**
     * This is idempotent: the first call unregisters the receiver and nulls the field, so later
     * calls skip the block.
     */
    public void clean() {
        if (reciver != null) {
            mCtx.unregisterReceiver(reciver);
            reciver = null;
        }
    }

    private class CallbackBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the filtered actions reach this receiver, and an action that matches no branch
            // sends nothing.
            String action = intent.getAction();
            LogUtils.o("CallbackBroadcastReceiver onReceive: " + action);
            try {
                if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.cbOnCrossChanged")) {
                    // The status extra must be a decimal integer string, for example "3" becomes
                    // arg1 = 3. If it is missing or not numeric, parseInt throws, the catch below
                    // absorbs it, and no message is sent.
                    String status = intent.getStringExtra("status");
                    String msg = intent.getStringExtra("msg");
                    Message ms = handler.obtainMessage(WHAT_CBONCROSSCHANGED);
                    ms.arg1 = Integer.parseInt(status);
                    ms.obj = msg;
                    ms.sendToTarget();
                } else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.cbLogin")) {
                    // The login callback carries no payload.
                    Message ms = handler.obtainMessage(WHAT_CBLOGIN);
                    ms.sendToTarget();
                } else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.exit")) {
                    Message ms = handler.obtainMessage(WHAT_APPEXIST);
                    // This extra may be null, and the handler side then uses default exit text.
                    ms.obj = intent.getStringExtra("msg");
                    ms.sendToTarget();
                } else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.cbBackupContacts")) {
                    Message ms = handler.obtainMessage(WHAT_CBBACKUPCONTACTS);
                    // This branch and the ones after it pass a single string extra through
                    // unparsed, and the handler decides what each value means.
                    ms.obj = intent.getStringExtra("isSuccess");
                    ms.sendToTarget();
                } else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.cbRestoreContacts")) {
                    Message ms = handler.obtainMessage(WHAT_CBRESTORECONTACTS);
                    ms.obj = intent.getStringExtra("isSuccess");
                    ms.sendToTarget();
                } else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.cbRestoreContacts")) {
                    Message ms = handler.obtainMessage(WHAT_CBRESTORECONTACTS);
                    ms.obj = intent.getStringExtra("isSuccess");
                    ms.sendToTarget();
                } else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.isRestrictMEM")) {
                    Message ms = handler.obtainMessage(WHAT_CBISRESTRICTMEM);
                    ms.obj = intent.getStringExtra("isRestricted");
                    ms.sendToTarget();
                } else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.checkIsNeedVerifyCode")) {
                    Message ms = handler.obtainMessage(WHAT_CBCHECKISNEEDVERIFYCODE);
                    // The handler checks this string for "1", "0" or "2".
                    ms.obj = intent.getStringExtra("isRestricted");
                    ms.sendToTarget();
                } else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.checkVerifyCode")) {
                    Message ms = handler.obtainMessage(WHAT_CBCHECKVERIFYCODE);
                    ms.obj = intent.getStringExtra("isSuccess");
                    ms.sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
