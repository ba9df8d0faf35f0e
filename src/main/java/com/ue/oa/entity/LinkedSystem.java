package com.ue.oa.entity;

/**
 * 关联系统 (the second server a login may name).
 */
public class LinkedSystem {
	private String baseUrl;
	private String dotNetFormUrl;
	private String userId;
	private boolean enable;

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getDotNetFormUrl() {
		return dotNetFormUrl;
	}

	public void setDotNetFormUrl(String dotNetFormUrl) {
		this.dotNetFormUrl = dotNetFormUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
