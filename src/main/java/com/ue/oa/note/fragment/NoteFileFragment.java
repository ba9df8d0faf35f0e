/*
 * Configures the inherited mailbox settings for the to-do tab: not spam, with reply, forward and
 * finish allowed.
 */
package com.ue.oa.note.fragment;

/**
 * 待办箱
 * 
 */
public class NoteFileFragment extends NoteBaseFragment {

	public NoteFileFragment() {
		super();
		this.isSpam = false;
		this.isReply = true; // 回复、
		this.isForward = true;// 转发、
		this.isFinish = true;// 结束
		this.actionValue = "inboxListView";
	}
}
