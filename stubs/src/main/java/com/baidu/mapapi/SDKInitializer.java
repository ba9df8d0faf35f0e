/* Stand-in for the Baidu map and location SDK (native, phone only): members MapActivity calls. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
