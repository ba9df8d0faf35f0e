/*
 * Focus mail list: reads local mail whose IS_FOCUS value is 1.
 */
package com.ue.oa.email.fragment;

/**
 * 重点邮件
 */
public class EmailFocusFragment extends EmailBaseFragment {
	public EmailFocusFragment(){
		typeKey = "IS_FOCUS";
		typeValue = "1";
		isSpam = false;
	
	}
}
