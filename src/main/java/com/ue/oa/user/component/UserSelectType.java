package com.ue.oa.user.component;

/**
 * 用户选择类型
 */
public class UserSelectType {
	
	/** 常用联系人 */
	public static final int FREQUENT = 0x01;
	
	/** 分组 */
	public static final int GROUP = 0x01 << 1;
	
	/** 组织机构 */
	public static final int ORGANIZATION = 0x01 << 2;
	
	/** 手机联系人 */
	public static final int CONTACTS = 0x01 << 3;
	
	/** 所有 */
	public static final int ALL = FREQUENT | GROUP | ORGANIZATION | CONTACTS;
	
	
}
