/*
 * Deletes one attachment on the server and reports the outcome: doing() passes the id, type and
 * request extras to EzwebClient.deleteAttachment and stores the Result with setResult.
 * update(Result) shows a long toast and, on success, asks the owning fragment to refresh if it
 * implements Refreshable.
 */
package com.ue.oa.xform.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.oa.Refreshable;

import xsf.Result;

/**
 * 删除附件的 TaskItem
 * 
 */
public class DeleteAttachmentTaskItem extends TaskItem {

	private long id;
	private int type;
	private Fragment fragment;
	private Context context;
	private Bundle requestExtras;

	public DeleteAttachmentTaskItem(Fragment fragment, Context context, long id, int type, Bundle requestExtras) {
		this.id = id;
		this.context = context;
		this.type = type;
		this.fragment = fragment;
		this.requestExtras = requestExtras;
	}

	public void doing() {
		Result result = EzwebClient.deleteAttachment(context, id, type, requestExtras);
		setResult(result);
	}

	public void update(Result result) {
		// A null result keeps success false and shows the fixed failure text. A non-null result
		// supplies success and replaces the failure text with the server's message, which is only
		// shown when the call failed.
		boolean success = false;
		String successStr = "操作成功";
		String failStr = "删除失败";
		if (result != null) {
			success = result.getResult();
			failStr = result.getMessage();
		}
		Log.i("DeleteAttachment----result:", "" + result);
		String s = success ? successStr : failStr;
		Toast.makeText(context, s, Toast.LENGTH_LONG).show();
		if (success && (fragment != null) && (fragment instanceof Refreshable)) {
			((Refreshable) fragment).refresh();
		}
	}
}
