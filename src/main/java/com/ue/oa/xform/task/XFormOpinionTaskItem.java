/*
 * Saves a text opinion: doing() reads INFO_ID, PID and PNID from xformParams, then sends them with
 * the message via EzwebClient.saveOpinion. update(Result) forwards to saveOpinion, which on
 * success sets the static XFormFormFragment.OPINION_SENT flag, toasts and switches XFormActivity
 * to its OPINION tab.
 */
package com.ue.oa.xform.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.xform.XFormActivity;
import com.ue.oa.xform.fragment.XFormFormFragment;

import xsf.Result;

/**
 * 保存意见的 TaskItem
 * 
 */
public class XFormOpinionTaskItem extends TaskItem {

	private Context context;
	private String infoId;
	private String pid;
	private String pnid;
	private String message;
	private Bundle xformParams;
	private Bundle requestExtras;

	public XFormOpinionTaskItem(Context context, String message, Bundle xformParams, Bundle requestExtras) {
		this.context = context;
		this.message = message;
		this.xformParams = xformParams;
		this.requestExtras = requestExtras;
	}

	/**
	 * Called from doing(), not the constructor, so the bundle's values when the task runs are the
	 * ones sent; xformParams must be non-null by then.
	 */
	private void initParams() {
		infoId = xformParams.getString("INFO_ID");
		pid = xformParams.getString("PID");
		pnid = xformParams.getString("PNID");
	}

	public void doing() {

		initParams();

		Result result = EzwebClient.saveOpinion(context, infoId, pid, pnid, message, requestExtras);
		setResult(result);
	}

	public void update(Result result) {
		saveOpinion(result);
	}

	public void saveOpinion(Result result) {
		// A null or false result does nothing: no toast, no flag change and no tab switch.
		if ((result != null) && result.getResult()) {
			XFormFormFragment.OPINION_SENT = true;
			SystemUtils.showToastOnUIThread(context, "意见已保存");
			if (context != null) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((XFormActivity) context).setCurrentItem("OPINION");
					}
				});
			}
		}
	}
}
