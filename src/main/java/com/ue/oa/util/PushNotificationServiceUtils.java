/*
 * Checks whether a named service is running and schedules RefreshDataService to start again and
 * again through AlarmManager, every Configuration.TIME_DATA_REFRESH milliseconds.
 */
package com.ue.oa.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ue.oa.config.Configuration;
import com.ue.oa.content.RefreshDataService;

import java.util.List;

import xsf.util.StringHelper;

public class PushNotificationServiceUtils {

    /**
     * The name must be the full class name, since it is compared with ComponentName.getClassName.
     */
    public static boolean serviceRunning(Context context, String serviceName) {
        if (context == null || StringHelper.isNullOrEmpty(serviceName)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // From Android 8 onward this call returns only the caller's own services.
        List<ActivityManager.RunningServiceInfo> serviceList = am
                .getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : serviceList) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public static void startService(Context context) {
        // Request code 0 with no flags, so every call refers to the same PendingIntent.
        PendingIntent sender = PendingIntent.getService(context, 0, new Intent(
                context, RefreshDataService.class), 0);

        long firstTime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Cancelling first drops any earlier schedule, so calling this again restarts the timing
        // rather than adding a second alarm.
        am.cancel(sender);
        // The first run is due at once, and each alarm wakes the device if it is asleep.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
                Configuration.TIME_DATA_REFRESH, sender);
    }

}
