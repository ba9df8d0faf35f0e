/*
 * Marks one form item as read through EzwebClient.setReviewedNew, then update reports the outcome
 * through SystemUtils.showToast and, on success, closes the screen.
 */
package com.ue.oa.xform.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.util.SystemUtils;

import xsf.Result;

public class XFormReviewedTaskItem extends TaskItem {
private Context context;
private String infoId;
public XFormReviewedTaskItem(Context context,String infoId){
	this.context = context;
	this.infoId = infoId;
}
@Override
public void doing() {
	Result result = EzwebClient.setReviewedNew(context, infoId);
	setResult(result);
}

@Override
public void update(Result result) {
	boolean ret= false;
	String okText = "操作成功";
	String errorText = "阅毕失败";
	if(result != null){
		ret = result.getResult();
		errorText = result.getMessage();
	}
	Log.i("FormActions.reviewed()",""+result);
	String toastText =ret ? okText : errorText;
	SystemUtils.showToast(context, toastText);
	// Only a successful call closes the screen, and only when the stored Context is an Activity; a
	// failure leaves the form open.
	if(ret && context instanceof Activity){
		((Activity) context).finish();
	}
}

}
