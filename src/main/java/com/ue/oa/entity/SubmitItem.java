package com.ue.oa.entity;

import java.io.Serializable;

/**
 * 待提交的请求.
 */
public class SubmitItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String action;
	private String data;

	public SubmitItem(String action, String data) {
		this.action = action;
		this.data = data;
	}

	public String getAction() {
		return action;
	}

	public String getData() {
		return data;
	}
}
