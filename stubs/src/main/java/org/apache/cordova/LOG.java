/*
 * Stand-in for the old Apache Cordova (2.x) API, which no registry serves: its log helper, handing
 * on to android.util.Log.
 */
package org.apache.cordova;

import android.util.Log;

public class LOG {

	public static void d(String tag, String s) {
		Log.d(tag, s);
	}
}
