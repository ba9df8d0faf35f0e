/*
 * Orders JSON objects ascending by their itemIndex value, treating a missing itemIndex as 0.
 */
package com.ue.oa.util;

import com.ue.asf.util.JSONHelper;

import java.util.Comparator;

import org.json.JSONObject;

public class TabIndexComparator implements Comparator<JSONObject> {
	@Override
	public int compare(JSONObject o1, JSONObject o2) {
		int index1 = JSONHelper.getInt(o1, "itemIndex", 0);
		int index2 = JSONHelper.getInt(o2, "itemIndex", 0);
		return index1 - index2;
	}
}
