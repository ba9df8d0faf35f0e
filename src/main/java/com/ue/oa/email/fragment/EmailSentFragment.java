/*
 * Sent box list: reads local mail whose TYPE is SENT.
 */
package com.ue.oa.email.fragment;

/**
 * 邮箱的发件箱
 */
public class EmailSentFragment extends EmailBaseFragment {

	public EmailSentFragment() {
		typeKey = "TYPE";
		typeValue = "SENT";
		isSpam = false;
	}
}
