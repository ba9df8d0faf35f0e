package com.ue.asf.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 位置信息
 */
public class LocationUtil {

	private Context context;

	public LocationUtil(Context context) {
		this.context = context;
	}

	/**
	 * 最近一次定位的坐标"经度,纬度", 没有定位时返回空串
	 */
	public String getLocation() {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
			if (best != null) {
				return best.getLongitude() + "," + best.getLatitude();
			}
		} catch (SecurityException e) {
			Log.d(e.getMessage());
		}
		return "";
	}
}
