/*
 * On a save broadcast, stores the OpenFile, ThirdPackage and SavePath extras in SettingPreference.
 * It then reads attachmentId and linkedSystem, which were stored there earlier, and queues
 * sendTask on the shared TaskQueueExecutor. The task uploads the saved file through EzwebClient,
 * and update reports the outcome in a toast. The fields carry values from onReceive to the task,
 * which reads them when the executor runs it, not when it is queued.
 */
package com.ue.asf.wps.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.wps.util.SettingPreference;
import com.ue.oa.EzwebClient;

import xsf.Result;
import xsf.util.StringHelper;

/**
 * 接收WPS的保存广播，将保存路径写入设置参数中，然后异步上传修改后的文件到服务器
 */
public class SaveReceiver extends BroadcastReceiver {
    private String TAG = SaveReceiver.class.getSimpleName();
    private SettingPreference settingPreference;
    private TaskQueueExecutor taskQueueExecutor;
    private String savepath;
    private String id;
    private String enableLinkedSystem="";
    private Context appContext;
    /**
     * Written by doing and read by update; update ignores its own argument.
     */
    private Result result;
    
	private TaskItem sendTask = new TaskItem()
	{
		@Override
		public void doing()
		{
			Bundle params=new Bundle();
			params.putString("linkedSystem", enableLinkedSystem);
			// The attachment id, the saved path and the linkedSystem flag go to the upload call.
			result=EzwebClient.uploadModificationWord(appContext, id, savepath, params);
		}
	
		@Override
		public void update(Result arg0)
		{
			if(appContext!=null)
			{
				if(result!=null)
				{
					if(result.getResult())
					{
						String msg = result.getMessage();
						
						// A successful upload with no server message gets a default text.
						if ( StringHelper.isNullOrEmpty(msg)) {
							msg = "保存成功";
						}
						
						Toast.makeText(appContext,msg,Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(appContext,"保存失败",Toast.LENGTH_LONG).show();
						Log.e(TAG, "result message is:"+result.getMessage());
					}
				}
				else
				{
					Toast.makeText(appContext,"保存失败",Toast.LENGTH_LONG).show();
					Log.e(TAG, "result is null");
				}
			}
			else
				Log.e(TAG, "context is null");
		}
	};

    @Override
    public void onReceive(Context context, Intent data) {
        settingPreference = new SettingPreference(context);
        taskQueueExecutor = TaskQueueExecutor.getInstance();

        String OpenFile = data.getExtras().getString("OpenFile");
        String ThirdPackage = data.getExtras().getString("ThirdPackage");
         savepath = data.getExtras().getString("SavePath");

        // Stored so that other code reading SettingPreference can find the last saved document.
        settingPreference.setSettingParam("OpenFile", OpenFile);
        settingPreference.setSettingParam("ThirdPackage", ThirdPackage);
        settingPreference.setSettingParam("SavePath", savepath);
        
        // If no attachmentId was stored beforehand, "" is sent as the id.
        id=settingPreference.getSettingParam("attachmentId", "");
        enableLinkedSystem=settingPreference.getSettingParam("linkedSystem", "");
        
        appContext = context;
        // The upload runs through the executor, so onReceive returns before it finishes.
        taskQueueExecutor.execute(sendTask);
    }
}
