/*
 * Configures the inherited mailbox settings for the sent tab used by the title bar: not spam, with
 * reply, forward and finish turned off.
 */
package com.ue.oa.note.fragment;

/**
 * 已发箱
 * 
 */
public class NotelSentFragment extends NoteBaseFragment {

	public NotelSentFragment() {
		super();
		actionValue = "toBoxListView";
		this.isSpam = false;
		this.isReply = false; // 回复、
		this.isForward = false;// 转发、
		this.isFinish = false;// 结束
	}
}
