/*
 * Deletes a form by infoId through EzwebClient.deleteXForm. update(Result) toasts the outcome and,
 * only on success, finishes the context when it is an Activity.
 */
package com.ue.oa.xform.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;

import xsf.Result;

/**
 * 处理删除表单的 TaskItem
 * 
 */
public class XFormDeleteTaskItem extends TaskItem {

	private Context context;
	private String infoId;

	public XFormDeleteTaskItem(Context context, String infoId) {
		this.context = context;
		this.infoId = infoId;
	}

	public void doing() {
		Result result = EzwebClient.deleteXForm(context, infoId);
		setResult(result);
	}

	public void update(Result result) {
		// A null result keeps success false and shows the fixed failure text; otherwise
		// getMessage() supplies the failure text.
		boolean success = false;
		String successStr = "操作成功";
		String failStr = "删除失败";
		if (result != null) {
			success = result.getResult();
			failStr = result.getMessage();
		}
		Log.i("FormActions.delete()", "" + result);
		String s = success ? successStr : failStr;
		Toast.makeText(context, s, Toast.LENGTH_LONG).show();
		if (success && (context instanceof Activity)) {
			((Activity) context).finish();
		}
		
	}
}
