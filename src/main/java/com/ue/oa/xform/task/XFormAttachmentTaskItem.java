/*
 * Loads the attachment list for a form and hands it to XFormAttachmentFragment. doing() first
 * builds the request action from xformParams, then picks one of two EzwebClient calls and keeps
 * the returned array in newList. update(Result) ignores its argument and passes newList to
 * loadData.
 */
package com.ue.oa.xform.task;

import android.content.Context;
import android.os.Bundle;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Project;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.fragment.XFormAttachmentFragment;
import com.ue.oa.xform.misc.XFormHelper;

import org.json.JSONArray;

import xsf.Result;

/**
 * 获取并显示附件列表的 TaskItem
 * 
 */
public class XFormAttachmentTaskItem extends TaskItem {

	private boolean isBusinessEnable;
	private XFormAttachmentFragment attachmentFragment;
	private JSONArray newList;
	private Bundle xformParams;
	private String action;
	private Context context;
	private Bundle requestExtras;

	public XFormAttachmentTaskItem(XFormAttachmentFragment attachmentFragment, Bundle xformParams, Bundle requestExtras) {
		this.attachmentFragment = attachmentFragment;
		this.xformParams = xformParams;
		context = attachmentFragment.getActivity();
		this.requestExtras = requestExtras;
	}

	/**
	 * With Project.DEMO_BUSINESS set, IS_BUSINESS_ENABLE chooses between getXFormAttachment and
	 * getOfferList, and requestExtras is not sent; otherwise getXFormAttachment always receives
	 * requestExtras.
	 */
	public void doing() {
		initParameters();
		if (Project.DEMO_BUSINESS) {
			if (isBusinessEnable) {
				// 业务办理模块
				newList = EzwebClient.getXFormAttachment(context, action, 0, 0, null);
			} else {
				// 办事指南模块
				newList = EzwebClient.getOfferList(context, action, 0, 0);
			}
		} else {
			// 公文办理模块
			newList = EzwebClient.getXFormAttachment(context, action, 0, 0, requestExtras);

		}
	}

	public void update(Result result) {
		attachmentFragment.loadData(newList);
	}

	/**
	 * Appends the type to the XForm URL params, plus g_inbox_id when the type is g_inbox in any
	 * letter case; for example TYPE g_inbox with ID 42 adds "&type=g_inbox&g_inbox_id=42". With
	 * null xformParams, action stays null.
	 */
	private void initParameters() {
		if (xformParams != null) {
			isBusinessEnable = xformParams.getBoolean("IS_BUSINESS_ENABLE", false);
			String url = XFormHelper.getXFormUrlParams(xformParams);
			String type = xformParams.getString("TYPE", "");
			url += "&type=" + type;
			if ("g_inbox".equalsIgnoreCase(type)) {
				url += "&g_inbox_id=" + Utils.nullToEmpty(xformParams.getString("ID"));
			}
			action = url;
		}
	}

}
