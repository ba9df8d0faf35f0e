/*
 * Configures the inherited mailbox settings for the focus tab as a non-spam list.
 */
package com.ue.oa.note.fragment;

/**
 * 关注
 */
public class NoteFocusFragment extends NoteBaseFragment {

	public NoteFocusFragment() {
		super();
		this.actionValue = "1";
		this.isSpam = false;
	}
}
