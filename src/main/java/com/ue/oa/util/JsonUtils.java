/*
 * Builds the JSON object that marks a view as blank, with "isBlankView" set to the string "true".
 */
package com.ue.oa.util;

import com.ue.asf.util.JSONHelper;

import org.json.JSONObject;

public class JsonUtils {

    public static JSONObject getBlankViewJsonObject() {
        JSONObject json = new JSONObject();
        JSONHelper.put(json, "isBlankView", "true");
        return json;
    }
}
