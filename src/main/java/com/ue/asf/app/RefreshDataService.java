package com.ue.asf.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service started again and again (by an alarm) to poll for data: on each start getMessage runs
 * off the main thread, and a reply that is not null goes to onReceived on that same thread.
 */
public abstract class RefreshDataService extends Service {

	protected abstract String getMessage();

	protected abstract void onReceived(String msg);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			@Override
			public void run() {
				String msg = getMessage();
				if (msg != null) {
					onReceived(msg);
				}
			}
		}.start();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
