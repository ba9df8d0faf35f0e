/*
 * Loads a form's detail record into XFormTabFragment: doing() sends message 1 to show the
 * activity's progress dialog and fetches a JSON array for infoId. update(Result) hands the array's
 * first object to loadData, or toasts a failure when there is none, then sends message 2 to
 * dismiss the dialog.
 */
package com.ue.oa.xform.task;

import android.content.Context;
import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.task.TaskItem;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.EzwebClient;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.xform.fragment.XFormTabFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;

/**
 * 获取并加载表单详细信息 的 TaskItem
 * 
 */
public class XFormInfoTaskItem extends TaskItem {

	private XFormTabFragment tabFragment;
	private String infoId;
	private JSONArray array;
	private Context context;
	private Bundle requestExtras;

	public XFormInfoTaskItem(XFormTabFragment tabFragment, String infoId, Bundle requestExtras) {
		this.tabFragment = tabFragment;
		this.context = tabFragment.getActivity();
		this.infoId = infoId;
		this.requestExtras = requestExtras;
	}

	public void doing() {
		// The dialog messages are sent only when the context is a BaseActivity; otherwise the
		// fetch runs without them.
		if (context instanceof BaseActivity) {
			// 显示进度对话框
			((BaseActivity) context).sendInThread(1);
		}
		array = EzwebClient.getInfo(context, infoId, requestExtras);
	}

	public void update(Result result) {
		// Only index 0 is used; further entries in the array are ignored.
		JSONObject obj = JSONHelper.getJSONObject(array, 0);
		if (obj != null) {
			tabFragment.loadData(obj);
		} else {
			SystemUtils.showToast(context, "表单信息获取失败");
		}

		if (context instanceof BaseActivity) {
			// 取消进度对话框
			((BaseActivity) context).sendInThread(2);
		}
	}
}
