/*
 * Uploads the file at path as a form attachment of the given type through
 * EzwebClient.uploadXFormAttachment; update then shows the server message and switches the tab
 * fragment to its attachment tab.
 */
package com.ue.oa.xform.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.xform.fragment.XFormTabFragment;

import xsf.Result;

public class XFormUploadTaskItem extends TaskItem {
	private Context context;
	private String infoId;
	private String type;
	private String path;
	private Bundle requestExtras;
	XFormTabFragment tabFragment;
	public XFormUploadTaskItem(Context context,String infoId,String type,String path, XFormTabFragment tabFragment,Bundle requestExtras){
		this.context = context;
		this.infoId = infoId;
		this.type = type;
		this.path = path;
		this.tabFragment = tabFragment;
		this.requestExtras = requestExtras;
	}
	@Override
	public void doing() {
		Result r = EzwebClient.uploadXFormAttachment(context, infoId, type, path,requestExtras);
		setResult(r);
	}

	@Override
	public void update(Result result) { 
		// A null Result ends here with no toast and no tab change.
		if(result == null){
			return;
		}
		SystemUtils.showToastOnUIThread(context, result.getMessage());
		// A non-null context must be an Activity, since the tab switch is posted to its UI thread.
		if(context!=null){
			((Activity)context).runOnUiThread(new Runnable(){
				public void run(){
					tabFragment.setCurrentItem("ATTACHMENT");
				}
			});
		}
	}

}
