/*
 * Handler that drives an UpdateDialog from messages: it feeds each message's what code to
 * setProgress, then acts when progress reaches 100 or on the negative control codes.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ProgressHandler
extends Handler {
    final UpdateDialog task;

    ProgressHandler(UpdateDialog task) {
        this.task = task;
    }

    // what >= 0 is the progress value; -1 closes, -2 shows a toast, -3 finishes
    public final void handleMessage(Message msg) {
        // This call runs for every code, negative ones included, before the branches below.
        this.task.setProgress(msg.what);
        if (100 == msg.what) {
            // Reaching 100 posts -1 after 1000 ms, so onDownloaded runs about a second after the
            // final progress update.
            this.sendEmptyMessageDelayed(-1, 1000);
        } else if (-1 == msg.what) {
            this.task.onDownloaded();
        } else if (-2 == msg.what) {
            // For -2 the message's obj must be a String, since it is cast before the toast is
            // built.
            Toast.makeText(this.task.getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
        } else if (-3 == msg.what) {
            this.task.finish();
        }
    }
}
