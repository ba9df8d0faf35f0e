package com.ue.asf.xform;

import android.text.TextUtils;

import com.ue.asf.xform.entity.Action;
import com.ue.asf.xform.entity.Actions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.util.JSONHelper;

/**
 * 表单构建: 解析服务器返回的json格式的表单数据, 用表单的值填充模板生成html.<br>
 * 表单数据: {"description":说明, "hash":模板的hash, "template":html模板(模板未变时可为空),
 * "actions":[{"id":编号, "name":名称, "action":命令}], "data":{字段名:值}}.<br>
 * 模板中的${字段名}替换为该字段的值(html转义), 没有值时替换为空串
 */
public class XFormBuilder {

	private static final Pattern FIELD = Pattern.compile("\\$\\{([^}]+)\\}");

	private JSONObject form;
	private JSONObject data;

	public XFormBuilder(String formData) throws JSONException {
		form = new JSONObject(formData);
		data = JSONHelper.getJSONObject(form, "data");
	}

	public String getDescription() {
		return JSONHelper.getString(form, "description");
	}

	public String getTemplate() {
		return JSONHelper.getString(form, "template");
	}

	public String getHash() {
		return JSONHelper.getString(form, "hash");
	}

	/**
	 * 表单的操作按钮
	 */
	public Actions getActions() {
		Actions actions = new Actions();
		JSONArray array = JSONHelper.getJSONArray(form, "actions");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = JSONHelper.getJSONObject(array, i);
			if (item != null) {
				actions.add(new Action(JSONHelper.getString(item, "id"), JSONHelper.getString(item, "name"), JSONHelper.getString(item,
						"action")));
			}
		}
		return actions;
	}

	/**
	 * 用表单的值填充模板
	 * 
	 * @return html, 模板为空时返回null
	 */
	public String build(String template) {
		if (TextUtils.isEmpty(template)) {
			return null;
		}
		Matcher matcher = FIELD.matcher(template);
		StringBuffer html = new StringBuffer();
		while (matcher.find()) {
			String value = JSONHelper.getString(data, matcher.group(1), "");
			matcher.appendReplacement(html, Matcher.quoteReplacement(TextUtils.htmlEncode(value)));
		}
		matcher.appendTail(html);
		return html.toString();
	}
}
