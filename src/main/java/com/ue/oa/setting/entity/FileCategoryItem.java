package com.ue.oa.setting.entity;

/**
 * 文件分类筛选项.
 */
public class FileCategoryItem {
	private String name;
	private String formId;
	private String moduleId;
	private boolean select;

	public FileCategoryItem(String name, String formId, String moduleId, boolean select) {
		this.name = name;
		this.formId = formId;
		this.moduleId = moduleId;
		this.select = select;
	}

	public String getName() {
		return name;
	}

	public String getModuleId() {
		return moduleId;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
