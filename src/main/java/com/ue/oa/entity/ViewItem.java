package com.ue.oa.entity;

/**
 * 个人面板网格中的一项: its icon, its Key type and its name.
 */
public class ViewItem {
	private int icon;
	private String type;
	private String iconName;

	public ViewItem(int icon, String type, String iconName) {
		this.icon = icon;
		this.type = type;
		this.iconName = iconName;
	}

	public int getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public String getIconName() {
		return iconName;
	}
}
