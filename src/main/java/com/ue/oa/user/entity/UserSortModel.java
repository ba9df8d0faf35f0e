package com.ue.oa.user.entity;

/**
 * 按拼音排序的联系人.
 */
public class UserSortModel extends User {
	/** 首字母 */
	private String sortLetters;

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
