package xsf.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON帮助类: 取值时键不存在或为null返回默认值, 不抛出JSONException
 */
public class JSONHelper {

	private static boolean has(JSONObject json, String name) {
		return json != null && name != null && json.has(name) && !json.isNull(name);
	}

	public static String getString(JSONObject json, String name) {
		return getString(json, name, null);
	}

	public static String getString(JSONObject json, String name, String defaultValue) {
		if (has(json, name)) {
			try {
				return json.getString(name);
			} catch (JSONException e) {
			}
		}
		return defaultValue;
	}

	public static int getInt(JSONObject json, String name) {
		return getInt(json, name, 0);
	}

	public static int getInt(JSONObject json, String name, int defaultValue) {
		if (has(json, name)) {
			try {
				return json.getInt(name);
			} catch (JSONException e) {
			}
		}
		return defaultValue;
	}

	public static long getLong(JSONObject json, String name) {
		return getLong(json, name, 0L);
	}

	public static long getLong(JSONObject json, String name, long defaultValue) {
		if (has(json, name)) {
			try {
				return json.getLong(name);
			} catch (JSONException e) {
			}
		}
		return defaultValue;
	}

	public static double getDouble(JSONObject json, String name) {
		return getDouble(json, name, 0D);
	}

	public static double getDouble(JSONObject json, String name, double defaultValue) {
		if (has(json, name)) {
			try {
				return json.getDouble(name);
			} catch (JSONException e) {
			}
		}
		return defaultValue;
	}

	public static boolean getBoolean(JSONObject json, String name) {
		return getBoolean(json, name, false);
	}

	public static boolean getBoolean(JSONObject json, String name, boolean defaultValue) {
		if (has(json, name)) {
			try {
				return json.getBoolean(name);
			} catch (JSONException e) {
			}
		}
		return defaultValue;
	}

	public static JSONArray getJSONArray(JSONObject json, String name) {
		if (has(json, name)) {
			try {
				return json.getJSONArray(name);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	public static JSONObject getJSONObject(JSONObject json, String name) {
		if (has(json, name)) {
			try {
				return json.getJSONObject(name);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	public static JSONObject getJSONObject(JSONArray array, int index) {
		if (array != null) {
			try {
				return array.getJSONObject(index);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	public static void put(JSONObject json, String name, Object value) {
		if (json != null) {
			try {
				json.put(name, value);
			} catch (JSONException e) {
			}
		}
	}
}
