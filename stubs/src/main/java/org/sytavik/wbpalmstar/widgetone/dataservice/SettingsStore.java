// Stand-in for the hybrid-app engine (not part of this project): its settings store, kept in the
// engine's shared preferences.
package org.sytavik.wbpalmstar.widgetone.dataservice;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

	static SharedPreferences prefs;
	/** Set once a setting has been written through. */
	static String flagKey = "settings_written";

	public SettingsStore(Context context) {
		prefs = context.getSharedPreferences("widgetone_settings", Context.MODE_PRIVATE);
	}

	void put(String section, String value) {
		prefs.edit().putString(section, value).commit();
	}
}
