/*
 * Posts a status bar notification whose tap opens a given activity with optional extras. The short
 * overload passes no extras.
 */
package com.ue.oa.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ue.asf.app.ASFApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NotificationUtils {

    public static void notify(Context context, int id, String title,
            String message, Class<?> clazz) {
        notify(context, id, title, message, clazz, null);
    }

    /**
     * The extras (may be null) go into the Intent that starts clazz, each value keeping its type.
     */
    public static void notify(Context context, int id, String title,
            String message, Class<?> clazz, HashMap<String, Object> extras) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The ticker text and the current time are set here, then recoverBuilder copies this
        // notification into a builder so that title, text and intent can be added.
        Notification notification = new Notification(ASFApplication.LOGO_RESID,
                "你有新的消息", System.currentTimeMillis());

        // The notification is removed when tapped and uses the default sound, vibration and
        // lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        Intent intent = new Intent(context, clazz);
        // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP brings back an
        // existing instance instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            for (Map.Entry<String, Object> extra : extras.entrySet()) {
                // Each value is cast to Serializable, so any other value type throws
                // ClassCastException.
                intent.putExtra(extra.getKey(), (Serializable) extra.getValue());
            }
        }

        // The notification id is the request code, so each id keeps its own PendingIntent,
        // kept current by FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification.Builder.recoverBuilder exists only from Android API 24 upward.
        notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title)
                .setContentText(message).setContentIntent(pendingIntent).build();

        // Posting again with the same id replaces the shown notification.
        notificationManager.notify(id, notification);
    }
}
