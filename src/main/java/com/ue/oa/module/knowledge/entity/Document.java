package com.ue.oa.module.knowledge.entity;

/**
 * 知识库文档.
 */
public class Document {
	private String id;
	private String dirId;
	private String name;
	private String title;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
