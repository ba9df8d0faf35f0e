package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import org.json.JSONObject;

public class StringUtils {

	/** The value of key in the JSON text, "" when absent or the text is no JSON object. */
	public static String getString(String json, String key) {
		try {
			return new JSONObject(json).optString(key);
		} catch (Exception e) {
			return "";
		}
	}

	/** The JSON text with key set to value; the text as given when it is no JSON object. */
	public static String putString(String json, String key, String value) {
		try {
			JSONObject object = new JSONObject(json);
			object.put(key, value);
			return object.toString();
		} catch (Exception e) {
			return json;
		}
	}
}
