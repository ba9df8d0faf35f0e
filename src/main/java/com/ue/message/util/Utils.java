/*
 * Converts a JSON array of template records into Template objects, copying the id, context, type
 * and icon strings of each record that ArrayHelper.add collects, plus the shared isSend flag. A
 * sentinel Template with id "add" and empty fields is appended after the records. The result
 * therefore always holds one more element than the records read, even for an empty array.
 */
package com.ue.message.util;

import com.ue.asf.util.JSONHelper;
import com.ue.message.entity.Template;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;

public class Utils {

    public static List<Template> jsonToObject(JSONArray datajson, boolean isSend) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        ArrayHelper.add(list, datajson);
        List<Template> templates = new ArrayList<Template>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject data = list.get(i);
            String id = JSONHelper.getString(data, "id");
            String context = JSONHelper.getString(data, "context");
            String type = JSONHelper.getString(data, "type");
            String icon = JSONHelper.getString(data, "icon");

            Template template = new Template(id, context, type, icon, isSend);
            templates.add(template);
        }
        templates.add(new Template("add", "", "", "", isSend));
        return templates;
    }
}
