/*
 * Department subtype that adds the id of the main organization a top-level address-book group
 * stands for.
 */
package com.ue.oa.user.entity;

/**
 * 手机端实用通信录中的第一层组织机构，对应于后台的主机构   (多级通信录专用)
 */
public class Group extends Department{
	
	/**
	 * 主机构id
	 */
	private String organizeId;
	
	public String getOrganizeId() {
		return organizeId;
	}

	public void setOrganizeId(String organizeId) {
		this.organizeId = organizeId;
	}
}
