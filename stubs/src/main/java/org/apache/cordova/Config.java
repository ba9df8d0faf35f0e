/*
 * Stand-in for the old Apache Cordova (2.x) API, which no registry serves: Cordova's config.xml
 * reader. The stand-in web view loads any page, so there is nothing to read.
 */
package org.apache.cordova;

import android.app.Activity;

public class Config {

	public static void init(Activity action) {
	}
}
