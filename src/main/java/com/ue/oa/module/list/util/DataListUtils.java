/*
 * Joins a Bundle's entries into one key=value string, ampersand-separated, in keySet order and
 * without URL encoding.
 */
package com.ue.oa.module.list.util;

import android.os.Bundle;

import java.util.Set;

/**
 * 用于封装一些常用方法
 */
public class DataListUtils {
	/**
	 * Map转换为URL参数串。如aa=1&bb=2
	 */
	public static String map2UrlParams(Bundle map) {
		String params = "";
		// A null or empty bundle returns the empty string.
		if (map != null) {
			Set<String> keys = map.keySet();
			boolean first = true;
			for (String key : keys) {
				Object value = map.get(key);
				if (first) {
					first = false;
				} else {
					params += "&";
				}
				params += key + "=" + value;
			}
		}
		return params;
	}
}
