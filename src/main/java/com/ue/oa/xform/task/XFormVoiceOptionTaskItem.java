/*
 * Saves a recorded voice opinion for a form: doing reads the form ids from xformParams and sends
 * them with the audio length and file path to EzwebClient.saveVoiceOpinion, and update hands the
 * Result to saveOpinion, which on success flags the opinion as sent and shows the opinion tab.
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

public class XFormVoiceOptionTaskItem extends TaskItem{
	private Context context;
	private String infoId;
	private String pid;
	private String pnid;
	private String length;
	private String path;
	private Bundle xformParams;
	private Bundle requestExtras;
	
	public XFormVoiceOptionTaskItem(Context context,String path, String length, Bundle xformParams, Bundle requestExtras){
		this.context = context;
		this.path = path;
		this.length = length;
		this.xformParams = xformParams;
		this.requestExtras = requestExtras;
		
	}

	private void initParams(){
		// Keys are read when the task runs, not when it is built, so the bundle's contents at that
		// moment are used.
		infoId = xformParams.getString("INFO_ID");
		pid = xformParams.getString("PID");
		pnid = xformParams.getString("PNID");
	}
	
	@Override
	public void doing() {
		initParams();
		Result r = EzwebClient.saveVoiceOpinion(context, infoId, pid, pnid, length, new String[]{path},requestExtras);
		setResult(r);
	}

	@Override
	public void update(Result result) {
		saveOpinion(result);
	}

	public void saveOpinion(Result result){
		// A null or failed Result does nothing, not even a toast.
		if(result != null && result.getResult()){
			XFormFormFragment.OPINION_SENT = true;
			SystemUtils.showToastOnUIThread(context, "语音意见已保存");
			// A non-null context must be an XFormActivity, as the posted runnable casts it to
			// switch tabs.
			if(context!=null){
				((Activity)context).runOnUiThread(new Runnable(){
					public void run(){
						((XFormActivity)context).setCurrentItem("OPINION");
					}
				});
			}

		}
	}
}
