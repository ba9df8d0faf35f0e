// Stand-in for the hybrid-app engine (not part of this project): data types of plug-in callbacks.
package org.sytavik.wbpalmstar.engine.universalex;

public class EUExCallback {

	public static final int F_C_TEXT = 0;
	public static final int F_C_JSON = 1;
}
