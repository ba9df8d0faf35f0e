package com.ue.oa.entity;

/**
 * 输入框“更多”面板中的一项.
 */
public class InputViewItem {
	private int icon;
	private int type;
	private String iconName;

	public InputViewItem(int icon, int type, String iconName) {
		this.icon = icon;
		this.type = type;
		this.iconName = iconName;
	}

	public int getIcon() {
		return icon;
	}

	public int getType() {
		return type;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
}
