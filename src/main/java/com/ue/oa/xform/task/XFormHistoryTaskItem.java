/*
 * Records a history entry for the opened form: the constructor copies TYPE, INFO_ID, PID, PNID and
 * ID out of xformParams, and doing() sends them with EzwebClient.setHistory. update(Result) only
 * logs success, failure or a null result; nothing is shown to the user.
 */
package com.ue.oa.xform.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;

import xsf.Result;

public class XFormHistoryTaskItem extends TaskItem {

	private static String TAG = XFormHistoryTaskItem.class.getSimpleName();

	private String infoId;
	private String pid;
	private String pnid;
	private String id;
	private String type;
	private Context context;
	private Bundle requestExtras;

	public XFormHistoryTaskItem(Context context, Bundle xformParams, Bundle requestExtras) {
		this.context = context;
		// With null xformParams all five fields stay null and are sent as null.
		if (xformParams != null) {
			type = xformParams.getString("TYPE", "");
			infoId = xformParams.getString("INFO_ID");
			pid = xformParams.getString("PID");
			pnid = xformParams.getString("PNID");
			id = xformParams.getString("ID");
		}
		this.requestExtras = requestExtras;
	}

	public void doing() {
		Result result = EzwebClient.setHistory(context, id, infoId, type, pid, pnid, requestExtras);
		setResult(result);
	}

	public void update(Result result) {
		if (null != result) {
			if (result.getResult()) {
				Log.i(TAG, "添加历史记录成功. info_id = " + infoId);
			} else {
				Log.e(TAG, "添加历史记录失败. info_id = " + infoId);
			}
		} else {
			Log.e(TAG, "服务器返回有误. info_id = " + infoId);
		}
	}
}
