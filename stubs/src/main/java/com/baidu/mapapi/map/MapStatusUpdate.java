/* Stand-in for the Baidu map and location SDK (native, phone only): members MapActivity calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map: a zoom level, or a new centre. */
public class MapStatusUpdate {
	final float zoom;
	final LatLng center;

	MapStatusUpdate(float zoom, LatLng center) {
		this.zoom = zoom;
		this.center = center;
	}
}
