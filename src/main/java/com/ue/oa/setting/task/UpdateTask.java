/*
 * Task that asks APKHelper to check the server for a newer APK. It can show a progress dialog and
 * tells the user when no update exists. doing runs the check and stores the outcome in isUpdate,
 * which update then reads.
 */
package com.ue.oa.setting.task;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.TaskItem;
import com.ue.asf.util.APKHelper;
import com.ue.oa.config.Feature;
import com.ue.oa.util.SystemUtils;

import xsf.Result;

public class UpdateTask extends TaskItem {
	private BaseActivity context;
	private boolean isUpdate = false;//是否有更新版本
	private boolean enableProgress;//弹出进度对话框标志

	public UpdateTask(BaseActivity context,boolean enableProgress){
		this.context = context;
		this.enableProgress = enableProgress;
	}
	
	public UpdateTask(BaseActivity context){
		this(context,true);
	}
	
	@Override
	public void doing() {
		if(context!=null){
			if(enableProgress){
				context.sendInThread(1);
			}
			// When Feature.XFORM_HD is "1" the pad folder on the server is checked; any other
			// value uses the android folder.
			if("1".equals(Feature.XFORM_HD)){
			    isUpdate = APKHelper.updateAPK(context, ASFApplication.SERVER_BASE_URL+"android/pad/");//APK更新
			}else{
				isUpdate = APKHelper.updateAPK(context, ASFApplication.SERVER_BASE_URL+"android/");//APK更新
			}
		}
	}

	@Override
	public void update(Result result) {
		// The "no new version" toast appears only when progress is enabled, so a check built with
		// enableProgress false stays silent.
		if(context!=null && enableProgress){
			context.sendInThread(2);//去掉Loading对话框
			if(!isUpdate){//检查是否有新版本
				SystemUtils.showToast(context, "没有新版本");
			}
		}
	}

}
