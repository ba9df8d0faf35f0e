/*
 * Runs EzwebClient.syncAll for the given context with a null second argument; queued after a
 * successful login.
 */
package com.mitara.appcan.task;

import android.content.Context;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;

public class SyncTask extends TaskItem {
	private Context context;

	public SyncTask(Context context) {
		this.context = context;
	}

	@Override
	public void doing() {
		EzwebClient.syncAll(context, null);
	}

}
