/*
 * Runs a flow recycle request for a FileRecycleFragment as a TaskItem. doing calls
 * EzwebClient.recycleFlow with the form bundle and stores its Result, and update then shows a
 * message and refreshes the fragment.
 */
package com.ue.oa.flow;

import android.content.Context;
import android.os.Bundle;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.setting.fragment.FileRecycleFragment;
import com.ue.oa.util.SystemUtils;

import xsf.Result;
import xsf.util.StringHelper;

public class RecycleTaskItem extends TaskItem{

	private Bundle xformParams;
	private Context context;
	private FileRecycleFragment fragment;
	
	/**
	 * The context is read from the fragment when the item is built, so the fragment must be
	 * attached to an activity at that point.
	 */
	public RecycleTaskItem(FileRecycleFragment fragment, Bundle xformParams){
		this.fragment = fragment;
		this.context = fragment.getActivity();
		this.xformParams = xformParams;
	}
	
	@Override
	public void doing()
	{
		Result result = EzwebClient.recycleFlow(context, xformParams);
		setResult(result);
	}

	@Override
	public void update(Result result)
	{
		// The server's message is shown when present; otherwise a fixed success or failure text is
		// used, or 操作失败 when there is no Result at all.
		String msg;
		if (result != null)
		{
			if (result.getResult())
			{
				if (StringHelper.isNullOrEmpty(result.getMessage()))
					msg = "回收成功";
				else
					msg = result.getMessage();
			}
			else
			{
				if (StringHelper.isNullOrEmpty(result.getMessage()))
					msg = "回收失败";
				else
					msg = result.getMessage();
			}
		}
		else
		{
			msg = "操作失败";
		}
		SystemUtils.showToast(context, msg);
		// The list is refreshed whatever the outcome.
		fragment.refresh();
	}
}
