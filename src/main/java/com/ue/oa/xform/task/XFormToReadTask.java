/*
 * Marks a form item as read using the same EzwebClient.setReviewedNew call as the reviewed action,
 * but gives the user no feedback: update only prints the Result when Feature.DEBUG is on.
 */
package com.ue.oa.xform.task;

import android.content.Context;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.xform.fragment.XFormTabFragment;

import xsf.Result;

public class XFormToReadTask extends TaskItem {
	private Context context;
	private String infoId;
	private XFormTabFragment tabFragment;
	public XFormToReadTask(XFormTabFragment tabFragment,String infoId){
		this.tabFragment = tabFragment;
		// The Context is taken from the fragment at construction, so the fragment must be attached
		// to an Activity then, otherwise getActivity yields null.
		this.context = this.tabFragment.getActivity();
		this.infoId = infoId;
	}
	@Override
	public void doing() {
		Result r = EzwebClient.setReviewedNew(context, infoId);
		if(Feature.DEBUG){
			System.out.println("XFormToReadTask  join");
		}
		setResult(r);
	}
	@Override
	public void update(Result result) {
		if(Feature.DEBUG){
			System.out.println("XFormToReadTask  "+result);
		}
		if(result != null){
			if(Feature.DEBUG){
				System.out.println("XFormToReadTask  "+result.getResult());
			}
		}
	}

}
