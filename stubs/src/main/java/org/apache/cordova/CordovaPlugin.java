/*
 * Stand-in for the old Apache Cordova (2.x) API, which no registry serves: a plug-in that receives
 * the result of an activity it started. Only the members the project calls.
 */
package org.apache.cordova;

import android.content.Intent;

public class CordovaPlugin {

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
