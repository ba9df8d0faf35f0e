package org.sytavik.wbpalmstar.plugin.uexlockpatternex.util;

public class StringUtil {

	public static boolean isNotEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}
}
