package com.ue.oa.entity;

/**
 * 模块/图标项. clasz is the class (Fragment or Activity) the item opens.
 */
public class Item {
	protected String id;
	protected String title;
	protected String tempModuleid;
	protected String configurl;
	protected String icon;
	protected String clasz;
	protected boolean status;

	public Item() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getClasz() {
		return clasz;
	}

	public void setClasz(String clasz) {
		this.clasz = clasz;
	}

	public String getTempModuleid() {
		return tempModuleid;
	}

	public String getConfigurl() {
		return configurl;
	}

	public void setConfigurl(String configurl) {
		this.configurl = configurl;
	}

	public boolean getStatus() {
		return status;
	}
}
