/*
 * Queries the signed-for (签收) status for pid and pnid with EzwebClient.getHandStatus and reports
 * it to the tab fragment as message 0 or 1. A null result only shows a connection-failure toast.
 */
package com.ue.oa.xform.task;

import android.content.Context;
import android.os.Bundle;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.xform.fragment.XFormTabFragment;

import xsf.Result;

/**
 * 获取并加载签收状态的 TaskItem
 * 
 */
public class XFormIsHandTaskItem extends TaskItem {

	private String pid;
	private String pnid;

	private Context context;
	private XFormTabFragment xFormTabFragment;
	private Bundle requestExtras;

	public XFormIsHandTaskItem(XFormTabFragment xFormTabFragment, String pid, String pnid, Bundle requestExtras) {
		this.pid = pid;
		this.pnid = pnid;
		this.context = xFormTabFragment.getActivity();
		this.xFormTabFragment = xFormTabFragment;
		this.requestExtras = requestExtras;
	}

	public void doing() {
		Result result = EzwebClient.getHandStatus(context, pid, pnid, requestExtras);
		setResult(result);
	}

	public void update(Result result) {
		if (result != null) {
			// 0: 未签收, 1: 已签收
			int type = 0;
			// A false result maps to 0 (not signed), a true one to 1.
			if (result.getResult()) {
				type = 1;
			}
			xFormTabFragment.sendMessage(type);
		} else {
			SystemUtils.showToast(context, "连接服务器失败");
		}
	}
}
