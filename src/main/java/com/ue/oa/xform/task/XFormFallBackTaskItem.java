/*
 * Sends a fall-back (退办) of the current form with the user's text through
 * EzwebClient.fallBackFile, passing xformParams and requestExtras along. update(Result) shows the
 * outcome with SystemUtils.showToast and, on success, finishes the context when it is an Activity.
 */
package com.ue.oa.xform.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.util.SystemUtils;

import xsf.Result;

/**
 * 处理退办的 TaskItem
 * 
 */
public class XFormFallBackTaskItem extends TaskItem {

	private Context context;
	private String text;
	private Bundle xformParams;
	private Bundle requestExtras;

	public XFormFallBackTaskItem(Context context, Bundle xformParams, String text, Bundle requestExtras) {
		this.context = context;
		this.xformParams = xformParams;
		this.text = text;
		this.requestExtras = requestExtras;
	}

	public void doing() {
		Result result = EzwebClient.fallBackFile(context, xformParams, text, requestExtras);
		setResult(result);
	}

	public void update(Result result) {
		// Without a result the generic failure text stays; with one, the server's message becomes
		// the failure text.
		boolean success = false;
		String successStr = "操作成功";
		String failStr = "操作失败";
		if (result != null) {
			success = result.getResult();
			failStr = result.getMessage();
		}
		Log.i("FormActions.fallBack()", "" + result);
		String s = success ? successStr : failStr;
		SystemUtils.showToast(context, s);
		if (success && (context instanceof Activity)) {
			((Activity) context).finish();
		}
	}
}
