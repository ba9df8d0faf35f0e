/*
 * Draft box list: reads local mail whose TYPE is DRAFT, and taps open the compose screen.
 */
package com.ue.oa.email.fragment;

/**
 * 邮箱的草稿箱  
 */
public class EmailDraftFragment extends EmailBaseFragment {

	public EmailDraftFragment(){
		typeKey = "TYPE";
		typeValue = "DRAFT";
		isSpam = false;

	}
}
