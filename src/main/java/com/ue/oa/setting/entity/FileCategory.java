/*
 * Holds one filter category for the created-file filter popup: a display name plus its selectable
 * items, as returned in lists by FilterHelper.getFilterList.
 */
package com.ue.oa.setting.entity;

import java.util.List;

public class FileCategory {
	
	private String name;
	private List<FileCategoryItem> list;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<FileCategoryItem> getList() {
		return list;
	}
	public void setList(List<FileCategoryItem> list) {
		this.list = list;
	}
	
	public FileCategory() {
		super();
	}
	
	public FileCategory(String name, List<FileCategoryItem> list) {
		this.name = name;
		this.list = list;
	}
	
}
