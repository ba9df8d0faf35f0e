/*
 * Configures the inherited mailbox settings for the inbox tab: not spam, with reply, forward and
 * finish allowed.
 */
package com.ue.oa.note.fragment;

/**
 * 收件箱
 * 
 */
public class NoteInboxFragment extends NoteBaseFragment {

	public NoteInboxFragment() {
		super();
		this.isSpam = false;
		this.isReply = true; // 回复、
		this.isForward = true;// 转发、
		this.isFinish = true;// 结束
		this.actionValue = "recevieListView"; // 我的收件
	}
}
