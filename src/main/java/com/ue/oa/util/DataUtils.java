/*
 * Reads a JSON document bundled in the app's assets and turns one of its arrays into a list of
 * string maps. getRows calls the four-argument getRowJSONArray, which uses the key "rows". That
 * call reaches the five-argument overload, which reads the asset through getJSONObject. At each
 * level a missing file, bad JSON or missing key ends in a printed stack trace and a null result.
 * offset and limit are passed along but do not affect what is read.
 */
package com.ue.oa.util;

import android.content.Context;

import com.ue.asf.Dictionary;
import com.ue.asf.Dictionarys;
import com.ue.asf.util.FileHelper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.StringHelper;

public class DataUtils {

    /**
     * @param fileName
     * @param offset
     * @param limit
     * @return
     */
    public static JSONObject getJSONObject(Context context, String fileName, int offset, int limit) {
        // Null or empty asset content returns null without attempting to parse.
        String str = FileHelper.getAssetsFileContext(context, fileName);
        if (StringHelper.isNotNullAndEmpty(str)) {
            try {
                return new JSONObject(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @param context
     * @param fileName
     * @param offset
     * @param limit
     * @return
     */
    public static JSONArray getRowJSONArray(Context context, String fileName, int offset, int limit) {
        // Uses "rows" as the array key.
        return getRowJSONArray(context, fileName, offset, limit, "rows");
    }

    /**
     * @param context
     * @param fileName
     * @param offset
     * @param limit
     * @param rowsName
     * @return
     */
    public static JSONArray getRowJSONArray(Context context, String fileName, int offset, int limit, String rowsName) {
        try {
            JSONObject jsonObject = getJSONObject(context, fileName, offset, limit);
            if (jsonObject != null) {
                // getJSONArray throws when the key is missing or not an array; the catch turns
                // that into null.
                return jsonObject.getJSONArray(rowsName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param context
     * @param json
     * @param rowsName
     * @return
     */
    public static JSONArray getRowJSONArray(Context context, JSONObject json, String rowsName) {
        try {
            if (json != null) {
                return json.getJSONArray(rowsName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param fileName
     * @param offset
     * @param limit
     * @return
     */
    public static Dictionarys getRows(Context context, String fileName, int offset, int limit) {
        // Stays null when no array was found, so the caller gets null; an empty array yields an
        // empty Dictionarys.
        Dictionarys rows = null;
        Dictionary dic;
        try {
            JSONArray jsonArray = getRowJSONArray(context, fileName, offset, limit);
            if (jsonArray != null) {
                rows = new Dictionarys();
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    Iterator<?> keyIter = jsonObject.keys();
                    dic = new Dictionary();
                    String key;
                    String value;
                    while (keyIter.hasNext()) {
                        key = (String) keyIter.next();
                        // JSON null becomes Java null instead of the text "null"; other values use
                        // toString, so 3 becomes "3" and nested objects or arrays become JSON
                        // text.
                        value = jsonObject.isNull(key) ? null : jsonObject.get(key).toString();
                        dic.put(key, value);
                    }
                    rows.add(dic);
                }
            }
            // A failure on any element discards all rows built so far and returns null.
            return rows;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
