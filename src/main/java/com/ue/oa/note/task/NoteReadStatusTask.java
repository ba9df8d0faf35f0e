/*
 * Tells the server through EzwebClient.readNote that one note was read, and only writes a console
 * line about the outcome; nothing is shown to the user.
 */
package com.ue.oa.note.task;

import android.content.Context;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;

import xsf.Result;

/**
 * 修改记录的读取状态
 *
 */
public class NoteReadStatusTask extends TaskItem {
	
	private Context mContext;
	private String mNoteId;

	public NoteReadStatusTask(Context context, String noteId) {
		super();
		this.mContext = context;
		this.mNoteId = noteId;
	}

	@Override
	public void doing() {
		Result result = EzwebClient.readNote(mContext, mNoteId);
		setResult(result);
	}

	@Override
	public void update(Result result) {
		// A null result is logged as an error, separately from a Result whose getResult() is
		// false.
		if(result!=null){
			if(result.getResult()){
				System.out.println("NoteReadStatusTask：success!!");
			} else {
				System.out.println("NoteReadStatusTask：fail!!");
			}
		} else {
			System.out.println("NoteReadStatusTask：error!!");
		}
	}

}
