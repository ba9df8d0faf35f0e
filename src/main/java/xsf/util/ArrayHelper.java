package xsf.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表帮助类
 */
public class ArrayHelper {

	/**
	 * 把JSONArray中的每个对象追加到列表, 有追加时返回true
	 */
	public static boolean add(List<JSONObject> list, JSONArray array) {
		boolean added = false;
		if (list != null && array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(item);
					added = true;
				}
			}
		}
		return added;
	}

	/**
	 * 把source追加到list末尾, 有追加时返回true
	 */
	public static <T> boolean add(List<T> list, List<? extends T> source) {
		if (list != null && source != null && source.size() > 0) {
			return list.addAll(source);
		}
		return false;
	}

	/**
	 * 把source插入到list的index处, 有插入时返回true
	 */
	public static <T> boolean add(List<T> list, int index, List<? extends T> source) {
		if (list != null && source != null && source.size() > 0) {
			return list.addAll(index, source);
		}
		return false;
	}
}
