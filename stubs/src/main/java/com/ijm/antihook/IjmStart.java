// Stand-in for the anti-hook (anti-tamper) SDK com.ijm.antihook, which no registry serves: it only
// records that protection was started for the app and stopped again.
package com.ijm.antihook;

import android.content.Context;
import android.util.Log;

public class IjmStart {

	private static final String TAG = "IjmStart";
	private static String started;

	public static synchronized void init(Context context, Object listener) {
		started = context.getPackageName();
		Log.i(TAG, "protection started for " + started);
	}

	public static synchronized void unregister() {
		Log.i(TAG, "protection stopped for " + started);
		started = null;
	}
}
