package com.ue.oa.user.entity;

/**
 * 群组成员 (G_USERGROUPUSER).
 */
public class UserGroupUser {
	private String id;
	private String userId;
	private String userGroupId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserGroupId() {
		return userGroupId;
	}

	public void setUserGroupId(String userGroupId) {
		this.userGroupId = userGroupId;
	}
}
