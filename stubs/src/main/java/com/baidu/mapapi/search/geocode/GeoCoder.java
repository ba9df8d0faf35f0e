/* Stand-in for the Baidu map and location SDK (native, phone only): members MapActivity calls. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;

/**
 * Reverse geocoding from the setting that places this machine (LocationClient.LATITUDE, LONGITUDE,
 * ADDRESS): a point within about 1 km of it has that address; elsewhere nothing is found. The
 * answer comes on the main thread, as the SDK's does.
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		boolean near = option.location != null && Math.abs(option.location.latitude - LocationClient.LATITUDE) < 0.01
				&& Math.abs(option.location.longitude - LocationClient.LONGITUDE) < 0.01;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(near ? LocationClient.ADDRESS : null, option.location);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
