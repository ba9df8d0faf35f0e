package com.ue.message.entity;

/**
 * 常用语: id "add" is the tile that adds a new one; state marks delete mode.
 */
public class Template {
	private String id;
	private String context;
	private String type;
	private String icon;
	private boolean state;

	public Template(String id, String context, boolean state) {
		this(id, context, "", "", state);
	}

	public Template(String id, String context, String type, String icon, boolean state) {
		this.id = id;
		this.context = context;
		this.type = type;
		this.icon = icon;
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public String getContext() {
		return context;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
