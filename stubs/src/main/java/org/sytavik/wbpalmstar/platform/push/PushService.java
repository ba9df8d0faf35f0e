// Stand-in for the hybrid-app engine's push service (not part of this project). Started with the int
// extra "type" (1 push on, 0 off), it polls on a timer whose interval the platform's
// BackoffTimerTask lengthens after each poll; there is no push server here, so a poll only counts.
package org.sytavik.wbpalmstar.platform.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;

import org.sytavik.wbpalmstar.platform.analytics.BackoffTimerTask;

public class PushService extends Service {

	public static final int FIRST_INTERVAL = 120000;

	public boolean active;
	public int interval = FIRST_INTERVAL;
	public int polls;
	private Timer timer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("type", 1) == 0) {
			active = false;
			cancel();
		} else {
			active = true;
			interval = FIRST_INTERVAL;
			reschedule(this);
		}
		return START_STICKY;
	}

	public static void poll(PushService service) {
		service.polls++;
		Log.i("PushService", "poll " + service.polls + ", no push server");
	}

	/** The next polls run every interval ms. */
	public static void reschedule(PushService service) {
		service.cancel();
		service.timer = new Timer("PushService", true);
		service.timer.schedule(new BackoffTimerTask(service), service.interval, service.interval);
	}

	private void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onDestroy() {
		cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
