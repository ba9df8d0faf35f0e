/*
 * Uploads a local file as a note attachment and, on success, passes it to the compose screen's add
 * method under its file name; failure and a null Result share one busy toast.
 */
package com.ue.oa.note.task;

import android.content.Context;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.note.activity.NoteComposeActivity;
import com.ue.oa.util.SystemUtils;

import xsf.Result;

public class NoteUploadAttachmentTask extends TaskItem {

	private String noteId;
	private String rid;
	private String path;
	private Context context;

	public NoteUploadAttachmentTask(Context context, String noteId, String rid,
			String path) {
		this.context = context;
		this.noteId = noteId;
		this.path = path;
		this.rid = rid;
	}

	@Override
	public void doing() {
		// A null rid is sent as an empty string, so the upload call never receives null for it.
		if (rid == null)	rid = "";
		Result result = EzwebClient.uploadNoteAttachment(context, noteId, rid, path);
		setResult(result);
	}

	@Override
	public void update(Result result) {
		((NoteComposeActivity) context).sendInThread(2);
		if (result != null && result.getResult()) {
			if (context instanceof NoteComposeActivity) {
				// The name is the text after the last slash, so "/sdcard/docs/a.pdf" gives
				// "a.pdf"; with no slash, lastIndexOf returns -1 and the whole path is kept.
				String name = path.substring(path.lastIndexOf("/") + 1);
				((NoteComposeActivity) context).add(name, path, 6);
				Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
			}
		} else {
			SystemUtils.showToast(context, "系统繁忙");
		}
	}
}
