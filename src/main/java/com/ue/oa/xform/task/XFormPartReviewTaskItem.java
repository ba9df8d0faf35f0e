/*
 * Runs the part-review request for a form item: doing sends infoId, userIds, operationType and the
 * extra request bundle through EzwebClient.setPartReviewed and stores the Result with setResult,
 * and update turns a Result into a long toast.
 */
package com.ue.oa.xform.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;

import xsf.Result;

public class XFormPartReviewTaskItem extends TaskItem {
	private Context context;
	private String infoId;
	private String userIds;
	private String operationType;
	private Bundle requestExtras;
	
	public XFormPartReviewTaskItem(Context context,String infoId,String userIds,String operationType,Bundle requestExtras){
		this.context = context;
		this.infoId = infoId;
		this.userIds = userIds;
		this.operationType = operationType;
		this.requestExtras = requestExtras;
	}
	@Override
	public void doing() {
		Result r = EzwebClient.setPartReviewed(context, infoId, userIds,operationType,requestExtras);
		setResult(r);
	}
	@Override
	public void update(Result result) {
		// A null Result keeps the fixed failure text; a non-null one takes success from getResult
		// and replaces the failure text with the server message.
		boolean ret = false;
		String okText = "分阅成功";
		String errorText = "分阅失败";
		
		if(result != null){
			ret = result.getResult();
			errorText = result.getMessage();
		}
		Log.i("FormActions.partReview()",""+result);
		String toastText =ret ? okText : errorText;
		Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
	}
	
}
