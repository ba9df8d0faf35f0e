/*
 * Sends a receive request for one inbox entry: doing passes gInboxId to EzwebClient.receiveFile
 * and stores the Result, and update shows a long toast with the outcome.
 */
package com.ue.oa.xform.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;

import xsf.Result;

public class XFormReceiveTaskItem extends TaskItem {
	private Context context;
	private String gInboxId;

	public XFormReceiveTaskItem(Context context,String gInboxId){
		this.context = context;
		this.gInboxId = gInboxId;
	}
	@Override
	public void doing() {
		Result r = EzwebClient.receiveFile(context, gInboxId);
		setResult(r);
	}
	@Override
	public void update(Result result) {
		// With no Result the fixed failure text is shown; otherwise the server message is shown
		// whenever getResult is false.
		boolean ret= false;
		String okText = "操作成功";
		String errorText="签收失败";
		if(result != null){
			ret = result.getResult();
			errorText = result.getMessage();
		}
		Log.i("FormActions.receive()",""+result);
		String toastText =ret ? okText : errorText;
		Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
	}
	
}
