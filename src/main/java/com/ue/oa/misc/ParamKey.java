/*
 * String keys for Intent extras and broadcast parameters; each value is spelled exactly like its
 * constant's name.
 */
package com.ue.oa.misc;

public class ParamKey {

	/** intent传参，判断是否来源selectTabActivity */
	public static final String IS_CONTACTS_SELECT_FG = "IS_CONTACTS_SELECT_FG";
	/** ContactsGroupSelectActivity 是否为联系人选择界面。TRUE:是 FALSE:不是 */
	public static final String IS_CONTACTS_SELECT = "IS_CONTACTS_SELECT";
	/** broadcast传参，判断是否跳转 */
	public static final String IS_JUMP = "IS_JUMP";
}
