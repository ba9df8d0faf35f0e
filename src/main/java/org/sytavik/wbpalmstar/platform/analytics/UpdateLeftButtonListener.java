/*
 * Handles the alert's left button: cancels and drops any running request, starts a new
 * UpdateRequestTask built with true, then moves the helper to update state 1.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.view.View;

final class UpdateLeftButtonListener implements View.OnClickListener {

	final UpdateAlertRunnable parent;

	private final String	url;

	private final UpdateInfo	info;

	UpdateLeftButtonListener(UpdateAlertRunnable parent, String url, UpdateInfo info) {
		this.parent = parent;
		this.url = url;
		this.info = info;
	}

	@Override
	public final void onClick(View v) {
		if (parent.parent.requestTask != null) {
			parent.parent.requestTask.cancel(true);
			parent.parent.requestTask = null;
		}
		parent.parent.requestTask = new UpdateRequestTask(parent.parent, true);
		// Types 0 and 2 send only the URL; other types add info's save path and file name.
		if (parent.parent.updateType == 0 || parent.parent.updateType == 2) {
			parent.parent.requestTask.execute(new Object[] { url });
		} else {
			parent.parent.requestTask.execute(new Object[] { url,
					info.savePath, info.fileName });
		}
		ErrorDialogHelper.setUpdateState(parent.parent, 1);
	}
}
