/*
 * Sets the base fragment's type key, value and spam flag for spam mail.
 */
package com.ue.oa.email.fragment;

/**
 * 垃圾箱
 */
public class EmailSpamFragment extends EmailBaseFragment {
	public EmailSpamFragment() {
		typeKey = "TYPE";
		typeValue = "SPAM";
		isSpam = true;
	}
}
