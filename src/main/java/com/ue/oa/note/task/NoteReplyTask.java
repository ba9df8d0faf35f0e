/*
 * Sends a reply to a note through EzwebClient.replyNote with the note id, rid and text given at
 * construction, then reports the Result on the compose screen.
 */
package com.ue.oa.note.task;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.note.activity.NoteComposeActivity;
import com.ue.oa.util.SystemUtils;

import xsf.Result;

/**
 * 回复
 * 
 */
public class NoteReplyTask extends TaskItem {
	
	private NoteComposeActivity context;
	private String noteId;
	private String rid;
	private String content;
	
	public NoteReplyTask(NoteComposeActivity context, String noteId,
			String rid, String content) {
		this.context = context;
		this.noteId = noteId;
		this.rid = rid;
		this.content = content;
	}

	@Override
	public void doing() {
		Result result = EzwebClient.replyNote(context, noteId, rid, content);
		setResult(result);
	}

	@Override
	public void update(Result result) {
		context.sendInThread(2);
		if(result!=null){
			// Only success closes the screen; the server message is toasted either way, and a null
			// result gets a fixed busy message instead.
			if(result.getResult()){
				context.finish();
			}
			SystemUtils.showToast(context, result.getMessage());
		} else{
			SystemUtils.showToast(context, "系统繁忙");
		}
	}

}
