/*
 * Plain data holder for one link between a person and a department. It records the main unit,
 * whether this is the person's main department, and the person's order inside it. Values are
 * stored exactly as given, and nothing here checks them.
 */
package com.ue.oa.user.entity;

/**
 * 手机端实用通信录中的组织机构和联系人的关系，对应于后台的主机构和其他机构   (多级通信录专用)
 */
public class OrgUser {
	
	/** 所属主机构 */
	private String mainunit;

	/** 机构人员关系ID--T_Hr_OrgUser 表的主键 */
	private String id;

	/** 用户人员ID--T_Hr_Person 表的主键 */
	private long userInfoId;

	/** 部门id –对应 Organize 表的主键 */
	private long organizeId;

	/** 是否主部门 --0:非主,1:主 */
	private int isMainDept;

	/** 部门内的成员顺序号，按每个部门一个子排序 */
	private int itemIndex;

	public String getMainunit() {
		return mainunit;
	}
	
	public void setMainunit(String mainunit) {
		this.mainunit = mainunit;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getUserInfoId() {
		return userInfoId;
	}

	public void setUserInfoId(long userInfoId) {
		this.userInfoId = userInfoId;
	}

	public long getOrganizeId() {
		return organizeId;
	}

	public void setOrganizeId(long organizeId) {
		this.organizeId = organizeId;
	}

	public int getIsMainDept() {
		return isMainDept;
	}

	/**
	 * Accepts any int, though only 0 and 1 have a meaning according to the field's note.
	 */
	public void setIsMainDept(int isMainDept) {
		this.isMainDept = isMainDept;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

}
