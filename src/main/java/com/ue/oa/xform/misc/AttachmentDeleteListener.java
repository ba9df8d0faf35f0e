/*
 * Asks for confirmation before deleting an attachment and, once confirmed, queues the deletion as
 * a background task. A view click opens the dialog, and this same object handles the dialog's
 * delete button, passing along the fragment, id, type and request extras given at construction.
 */
package com.ue.oa.xform.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.xform.task.DeleteAttachmentTaskItem;

/**
 * 删除附件的监听器。
 */
public class AttachmentDeleteListener implements View.OnClickListener, 
		DialogInterface.OnClickListener {
	
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private Context context;
	private long id;
	private int type;
	private Fragment fragment;
	private Bundle requestExtras;
	private TaskQueueExecutor executor;
	private DeleteAttachmentTaskItem deleteTask;
	
	public AttachmentDeleteListener(
			Fragment fragment, Context context,
			long id, int type, Bundle requestExtras) {
		this.context = context;
		this.id = id;
		this.type = type;
		this.fragment = fragment;
		this.requestExtras = requestExtras;
		executor = TaskQueueExecutor.getInstance();
	}
	
	@Override
	public void onClick(View v) {
		// Only clicks on the delete view open the dialog; clicks on any other view are ignored.
		if (v.getId() == utils.getViewId(R.id.xform_delete)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("确认删除吗？");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("删除", this);
			builder.show();
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs only for the positive button, since cancel has no listener; each confirmation
		// builds a new task and queues it on the shared executor.
		deleteTask = new DeleteAttachmentTaskItem(
				fragment, context, id, type, requestExtras);
		executor.execute(deleteTask);
	}
}
