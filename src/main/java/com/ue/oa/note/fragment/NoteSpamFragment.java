/*
 * Configures the inherited mailbox settings for the spam tab, flagging it as spam.
 */
package com.ue.oa.note.fragment;

/**
 * 垃圾邮件
 */
public class NoteSpamFragment extends NoteBaseFragment {

	public NoteSpamFragment() {
		super();
		this.actionValue = "spam";
		this.isSpam = true;
	}
}
