/*
 * Saves a newly written note object through EzwebClient.saveNote and handles the Result the same
 * way as the reply and forward tasks: it closes the compose screen on success and toasts the
 * message.
 */
package com.ue.oa.note.task;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.note.activity.NoteComposeActivity;
import com.ue.oa.util.SystemUtils;

import org.json.JSONObject;

import xsf.Result;

/**
 * 写记录并发送
 * 
 */
public class NoteSendTask extends TaskItem {
	
	private NoteComposeActivity context;
	private JSONObject note;
	
	public NoteSendTask(NoteComposeActivity context, JSONObject note) {
		this.context = context;
		this.note = note;
	}

	@Override
	public void doing() {
		Result result = EzwebClient.saveNote(context, note);
		setResult(result);
	}

	@Override
	public void update(Result result) {
		context.sendInThread(2);
		// A null Result gets a fixed busy message because there is no server message to show.
		if(result!=null){
			if(result.getResult()){
				context.finish();
			}
			SystemUtils.showToast(context, result.getMessage());
		} else{
			SystemUtils.showToast(context, "系统繁忙");
		}
	}

}
