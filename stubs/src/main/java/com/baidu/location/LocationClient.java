/* Stand-in for the Baidu map and location SDK (native, phone only): members MapActivity calls. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The location client: reports the position of this machine that the settings give (the static
 * fields below, set from the app's config asset as "com.baidu.location.LocationClient.LATITUDE=..."),
 * once on start and on each request, on the main thread.
 */
public class LocationClient {
	public static double LATITUDE;
	public static double LONGITUDE;
	public static String ADDRESS = "";
	public static float RADIUS = 30;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location = new BDLocation(LATITUDE, LONGITUDE, RADIUS);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BDLocationListener l : listeners) {
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
