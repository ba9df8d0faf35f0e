/*
 * Forwards a note: doing() sends the JSON object to EzwebClient.forwardNote and stores the Result,
 * and update(Result) reports it on the compose screen, closing that screen when the forward
 * succeeds.
 */
package com.ue.oa.note.task;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.note.activity.NoteComposeActivity;
import com.ue.oa.util.SystemUtils;

import org.json.JSONObject;

import xsf.Result;

/**
 * 转发
 * 
 */
public class NoteForwardTask extends TaskItem {

	private NoteComposeActivity context;
	private JSONObject mObject;

	public NoteForwardTask(NoteComposeActivity context, JSONObject object) {
		this.context = context;
		this.mObject = object;
	}

	@Override
	public void doing() {
		Result result = EzwebClient.forwardNote(context, mObject);
		setResult(result);
	}

	@Override
	public void update(Result result) {
		// This runs before the result is checked, so it happens on success, on failure and on a
		// null result alike.
		context.sendInThread(2);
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
