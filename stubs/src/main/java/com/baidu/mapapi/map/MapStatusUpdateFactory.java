/* Stand-in for the Baidu map and location SDK (native, phone only): members MapActivity calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(zoom, null);
	}

	public static MapStatusUpdate newLatLng(LatLng center) {
		return new MapStatusUpdate(-1, center);
	}
}
