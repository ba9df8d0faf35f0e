/*
 * Deletes a voice opinion by id via EzwebClient.deleteVoiceData. update(Result) forwards to
 * saveOpinion, which toasts success or failure and, on success, switches XFormActivity to its
 * OPINION tab.
 */
package com.ue.oa.xform.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.xform.XFormActivity;

import xsf.Result;

/**
 * 删除语音意见的 TaskItem
 * 
 */
public class XFormDeleteVoiceOptionTaskItem extends TaskItem {

	private Context context;
	private String id;
	private Bundle requestExtras;

	public XFormDeleteVoiceOptionTaskItem(Context context, String id, Bundle requestExtras) {
		this.context = context;
		this.id = id;
		this.requestExtras = requestExtras;
	}

	public void doing() {

		Result result = EzwebClient.deleteVoiceData(context, id, requestExtras);

		setResult(result);
	}

	public void update(Result result) {
		saveOpinion(result);
	}

	/**
	 * A null result and a false result both show the failure toast. The tab switch is posted with
	 * runOnUiThread and casts context to Activity and then XFormActivity, so the item must be
	 * built with an XFormActivity.
	 */
	public void saveOpinion(Result result) {
		if ((result != null) && result.getResult()) {
			SystemUtils.showToastOnUIThread(context, "删除成功");
			if (context != null) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((XFormActivity) context).setCurrentItem("OPINION");
					}
				});
			}
		} else {
			SystemUtils.showToastOnUIThread(context, "删除失败");
		}
	}
}
