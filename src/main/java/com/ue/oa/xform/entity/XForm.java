package com.ue.oa.xform.entity;

/**
 * 缓存的表单模板 (G_FORM).
 */
public class XForm {
	private long id;
	private String template;
	private String hash;

	public XForm() {
	}

	public XForm(long id, String template, String hash) {
		this.id = id;
		this.template = template;
		this.hash = hash;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
