package com.ue.oa.entity;

import java.util.List;

/**
 * 一个应用的模块 (id: 应用ID).
 */
public class ModulesItem {
	private List<FragmentItem> list;
	private String id;

	public ModulesItem(List<FragmentItem> list, String id) {
		this.list = list;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public List<FragmentItem> getList() {
		return list;
	}
}
