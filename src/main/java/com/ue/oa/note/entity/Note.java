package com.ue.oa.note.entity;

/**
 * A note being composed: NoteComposeActivity fills it and NoteUtils.getNoteContent turns it into
 * the JSON that noteSave and forward send.
 */
public class Note {

	private String id;
	private String title;
	private String content;
	private String rangeIds;
	private String rangeNames;
	private String state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** Recipient user ids joined with ",". */
	public String getRangeIds() {
		return rangeIds;
	}

	public void setRangeIds(String rangeIds) {
		this.rangeIds = rangeIds;
	}

	/** Recipient names joined with ",", in the order of the ids. */
	public String getRangeNames() {
		return rangeNames;
	}

	public void setRangeNames(String rangeNames) {
		this.rangeNames = rangeNames;
	}

	/** "1" for a note that is sent. */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
