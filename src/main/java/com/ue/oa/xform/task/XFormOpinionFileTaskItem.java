/*
 * Uploads the file at path as an opinion attachment for infoId, pid and pnid via
 * EzwebClient.uploadOpinionAttachment. update(Result) toasts the server's message and then
 * switches the tab fragment to its OPINION page.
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

/**
 * 上传意见附件的 TaskItem
 * 
 */
public class XFormOpinionFileTaskItem extends TaskItem {

	private Context context;
	private String infoId;
	private String pid;
	private String pnid;
	private String path;
	private Bundle requestExtras;
	private	XFormTabFragment tabFragment;
	
	public XFormOpinionFileTaskItem(Context context, String infoId, String pid, String pnid, String path, XFormTabFragment tabFragment, Bundle requestExtras) {
		this.context = context;
		this.infoId = infoId;
		this.pid = pid;
		this.pnid = pnid;
		this.path = path;
		this.tabFragment = tabFragment;
		this.requestExtras = requestExtras;
	}

	@Override
	public void doing() {
		Result result = EzwebClient.uploadOpinionAttachment(context, infoId, pid, pnid, path, requestExtras);
		setResult(result);
	}

	@Override
	public void update(Result result) {
		// Success and failure are not told apart here; only a null result skips both the toast and
		// the tab switch. The switch is posted to the UI thread through the context cast to
		// Activity.
		if (result != null) {
			SystemUtils.showToastOnUIThread(context, result.getMessage());
			if (context != null) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						tabFragment.setCurrentItem("OPINION");
					}
				});
			}
		}
	}
}
