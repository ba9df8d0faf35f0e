// Stand-in for the hybrid-app engine (not part of this project): its debug log.
package org.sytavik.wbpalmstar.base;

import android.util.Log;

public class BDebug {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
