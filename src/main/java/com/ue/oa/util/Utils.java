package com.ue.oa.util;

import android.os.Build;
import android.os.Bundle;

import com.ue.asf.Dictionary;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import xsf.Value;

/**
 * 通用工具.
 */
public class Utils {

	/**
	 * 是否为带协议的完整地址 (http://, https://, file://, ...).
	 */
	public static boolean isQualifiedUrl(String url) {
		return url != null && url.trim().matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
	}

	/**
	 * 是否为网页地址 (a module "clazz" that is a URL rather than a class name).
	 */
	public static boolean isUri(String uri) {
		if (uri == null) {
			return false;
		}
		String lower = uri.trim().toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www.");
	}

	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	public static String trim(String value) {
		return value == null ? "" : value.trim();
	}

	/**
	 * 截取前 size 个字符.
	 */
	public static String truncate(String value, int size) {
		if (value == null || value.length() <= size) {
			return value;
		}
		return value.substring(0, size);
	}

	public static String getStackTraceString(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * 去掉XML标签之间的空白.
	 */
	public static String trimXmlBlank(String xml) {
		if (xml == null) {
			return null;
		}
		return xml.trim().replaceAll(">\\s+<", "><");
	}

	/**
	 * 设备型号是否包含 model (e.g. "EBEN").
	 */
	public static boolean isModel(String model) {
		return Build.MODEL != null && model != null && Build.MODEL.toUpperCase().contains(model.toUpperCase());
	}

	/**
	 * 字典转为Bundle; keys are upper case (as Dictionary stores them), values strings.
	 */
	public static Bundle dict2Bundle(Dictionary dict) {
		Bundle bundle = new Bundle();
		if (dict != null) {
			for (Map.Entry<String, Object> entry : dict.entrySet()) {
				bundle.putString(entry.getKey().toUpperCase(), Value.getString(entry.getValue()));
			}
		}
		return bundle;
	}
}
