// Stand-in for the hybrid-app engine (not part of this project): string resources looked up by name.
package org.sytavik.wbpalmstar.base;

import android.content.Context;

public class ResoureFinder {

	private static final ResoureFinder instance = new ResoureFinder();

	public static ResoureFinder getInstance() {
		return instance;
	}

	public String getString(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
