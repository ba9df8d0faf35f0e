// Stand-in for the hybrid-app engine (not part of this project): string resources looked up by name.
package org.sytavik.wbpalmstar.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ResoureFinder {

	/** Values the host set for this run (the engine's widget configuration), before the resources. */
	private static final Map<String, String> configured = new HashMap<String, String>();

	private static final ResoureFinder instance = new ResoureFinder();

	public static ResoureFinder getInstance() {
		return instance;
	}

	public static void configure(String name, String value) {
		configured.put(name, value);
	}

	public String getString(Context context, String name) {
		if (configured.containsKey(name)) {
			return configured.get(name);
		}
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
