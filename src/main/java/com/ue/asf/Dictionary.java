/*
 * A HashMap that stores keys in upper case, so lookups ignore case. The typed getters fetch
 * through get and convert the value with xsf.Value.
 */
package com.ue.asf;

import java.util.Date;
import java.util.HashMap;

/**
 * 带固定类型的 字典
 * 
 */
public class Dictionary extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public Dictionary() {
		super();
	}

	/**
	 * 带字典下标的整型返回函数
	 */
	public int getInt(String key) {
		return xsf.Value.getInt(get(key));

	}

	/**
	 * 带字典下标的长整型返回函数
	 * */
	public long getLong(String key) {
		return xsf.Value.getLong(get(key));
	}

	/**
	 * 带字典下标的布尔型返回函数
	 * */
	public Boolean getBoolean(String key) {
		return xsf.Value.getBoolean(get(key));
	}

	/**
	 * 带字典下标的字符串返回函数
	 * */
	public String getString(String key) {
		return xsf.Value.getString(get(key));
	}

	/**
	 * 带字典下标的日期返回函数
	 * */
	public Date getDate(String key) {
		return xsf.Value.getDate(get(key));

	}

	/**
	 * Matches any key object by its upper-cased toString, so get("name") finds a value put under
	 * "Name". A null key returns null without touching the map.
	 */
	public Object get(Object key) {
		return key == null ? null : super.get(key.toString().toUpperCase());
	}

	/**
	 * A null key stores nothing and returns null.
	 */
	public Object put(String key, Object value) {
		return key == null ? null : super.put(key.toUpperCase(), value);
	}
}
