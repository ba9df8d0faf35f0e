/*
 * Starts an external QR scanner from a form fragment and checks the scan against the meeting room
 * in the form parameters, signing in on a match. scan launches the scanner for a result through
 * the fragment, and onScanFinish is expected to receive the returned Intent afterwards.
 */
package com.ue.oa.xform.misc;

import android.content.Intent;
import android.os.Bundle;

import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.module.meeting.task.SignMeetingTask;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.xform.fragment.XFormTabFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanHelper {
	public static void scan(XFormTabFragment context){
		final String REQUEST_SCAN_MODE = "ScanMode";
		final int mode = 512;
		Class<?> clazz = null;
		try {
			// The scanner activity is looked up by name at run time, so the app still runs without
			// that library and shows a toast instead.
			clazz = Class.forName("com.liang.scancode.CommonScanActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if(clazz == null){
			SystemUtils.showToast(context.getActivity(), "请引入ScanCode库");
		}else{
			try {
				Intent intent = new Intent(context.getActivity(), clazz);
				intent.putExtra(REQUEST_SCAN_MODE, mode);
				// Starting through the fragment sends the result back to that fragment's
				// onActivityResult.
				context.startActivityForResult(intent, 84);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onScanFinish(Intent data, XFormTabFragment context,
			Bundle xformParams) {
		if(data != null){
			String result = data.getStringExtra("SCAN_RESULT");
			LogUtil.printLog("result:" + result);
			try {
				JSONObject meetingObject = new JSONObject(result);
				String infoId = JSONHelper.getString(meetingObject,"INFO_ID");
				String roomId = "";
				String tzid = "";
				if (xformParams != null) {
					roomId = xformParams.getString("ROOMID");
					tzid = xformParams.getString("TZID");
				}
				// Example: a scan of {"INFO_ID":"R1"} with ROOMID "R1" starts sign-in for room R1
				// under the given TZID; any other id shows the wrong-code toast.
				if(infoId != null && infoId.equals(roomId)){
					//二维码正确，调用签到服务
					//1.显示进度框
					context.showProgressDialog();
					//2.调用服务
					SignMeetingTask typeTask = new SignMeetingTask(context.getActivity(), null, tzid, roomId);
					TaskPoolExecutor taskExecutor = TaskPoolExecutor.getInstance();
					taskExecutor.execute(typeTask);
				}else{
					//二维码不正确
					SystemUtils.showToast(context.getActivity(), "会议室二维码不正确");
					LogUtil.printLog("会议室二维码不正确");
				}
			} catch (JSONException e) {
				LogUtil.printLog("扫描二维码出错，请联系管理员");
				SystemUtils.showToast(context.getActivity(), "扫描二维码出错，请联系管理员");
				e.printStackTrace();
			}
		}else{
			LogUtil.printLog("result is null");
		}
		
	}
	
}
