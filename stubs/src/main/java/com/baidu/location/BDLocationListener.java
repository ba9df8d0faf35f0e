/* Stand-in for the Baidu map and location SDK (native, phone only): members MapActivity calls. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
