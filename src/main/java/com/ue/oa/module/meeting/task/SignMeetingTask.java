/*
 * Signs in to a meeting with the NFC id, tz id and room id through EzwebClient. doing() makes the
 * request and stores the Result with setResult, and update() receives a Result afterwards.
 * update() removes the progress dialog, then hands the result to an NFCActivity or shows its
 * message as a toast, finishing an XFormActivity three seconds after a successful sign-in.
 */
package com.ue.oa.module.meeting.task;

import android.content.Context;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.NFCActivity;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.xform.XFormActivity;

import xsf.Result;

public class SignMeetingTask extends TaskItem {
    private String tzId, nfcId, roomId ;
    /**
     * Must be a BaseActivity, because update casts it to remove the progress dialog.
     */
    private Context mContext;
    
    public SignMeetingTask(Context context, String nfcId, String tzId, String roomId) {
    	this.mContext = context;
        this.tzId = tzId;
        this.nfcId = nfcId;
        this.roomId = roomId;
    }
    
    @Override
    public void doing() {
    	Result result = EzwebClient.signMeeting(mContext, nfcId, tzId, roomId);
    	setResult(result);
    }

    @Override
    public void update(Result result) {
    	((BaseActivity) mContext).removeProgressDialog();
        if (result != null) {
        	if(mContext instanceof NFCActivity){
        		((NFCActivity)mContext).finished(result);
        	}else{
	            SystemUtils.showToastOnUIThread(mContext, result.getMessage());
	            if(result.getResult()){
	            	// A separate thread waits three seconds and then finishes the context only if
	            	// it is an XFormActivity; other contexts stay open.
	            	new Thread(new Runnable() {
						@Override
						public void run() {
							if( mContext instanceof XFormActivity){
								try {
									Thread.sleep(3000);
									((XFormActivity) mContext).finish();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
	            }
        	}
        } else {
        	// A null result shows a fixed failure toast instead.
        	Toast.makeText(mContext, "设置失败", Toast.LENGTH_SHORT).show();
        }
    }
}
