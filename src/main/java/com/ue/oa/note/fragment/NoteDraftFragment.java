/*
 * Draft box list: fetches notes with the draft action, not marked spam.
 */
package com.ue.oa.note.fragment;

/**
 * 草稿箱模块（读取为草稿状态的短信）
 */
public class NoteDraftFragment extends NoteBaseFragment {

	public NoteDraftFragment() {
		super();
		this.actionValue = ACTION_VALUE_DRAFT;
		this.isSpam = false;
	}
}
