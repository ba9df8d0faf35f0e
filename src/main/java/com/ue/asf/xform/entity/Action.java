package com.ue.asf.xform.entity;

/**
 * 表单操作按钮: 编号、名称和执行的命令(如"[SAVE]", 或页面中执行的js)
 */
public class Action {

	private String id;
	private String name;
	private String action;

	public Action(String id, String name, String action) {
		this.id = id;
		this.name = name;
		this.action = action;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
