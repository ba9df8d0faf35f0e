/*
 * Asks the server to defer (缓办) the g_inbox item via EzwebClient.delayFile. update(Result) shows a
 * long toast with the outcome and, only on success, finishes the context when it is an Activity.
 */
package com.ue.oa.xform.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;

import xsf.Result;

/**
 * 处理缓办的 TaskItem
 * 
 */
public class XFormDelayTaskItem extends TaskItem {

	private Context context;
	private String gInboxId;
	private Bundle requestExtras;

	public XFormDelayTaskItem(Context context, String gInboxId, Bundle requestExtras) {
		this.context = context;
		this.gInboxId = gInboxId;
		this.requestExtras = requestExtras;
	}

	public void doing() {
		Result result = EzwebClient.delayFile(context, gInboxId, requestExtras);
		setResult(result);
	}

	public void update(Result result) {
		// A null result counts as failure with the fixed text; a non-null one supplies both the
		// flag and, through its message, the failure text.
		boolean success = false;
		String successStr = "操作成功";
		String failStr = "缓办失败";
		if (result != null) {
			success = result.getResult();
			failStr = result.getMessage();
		}
		Log.i("FormActions.delay()", "" + result);
		String s = success ? successStr : failStr;
		Toast.makeText(context, s, Toast.LENGTH_LONG).show();
		if (success && (context instanceof Activity)) {
			((Activity) context).finish();
		}
	}
}
