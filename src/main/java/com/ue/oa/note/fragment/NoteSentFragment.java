/*
 * Configures the inherited mailbox settings for the sent tab: not spam, with reply, forward and
 * finish all turned off.
 */
package com.ue.oa.note.fragment;

/**
 * 已发箱
 * 
 */
public class NoteSentFragment extends NoteBaseFragment {

	public NoteSentFragment() {
		super();
		actionValue = "toBoxListView";
		this.isSpam = false;
		this.isReply = false; // 回复、
		this.isForward = false;// 转发、
		this.isFinish = false;// 结束
	}
}
