/*
 * Cancels the prompt and opens an UpdateDialog for the URL, handing it the shared lock; unlike the
 * cancel path, nothing is notified here.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.DialogInterface;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {

	final UpdatePromptRunnable parent;

	private final String	url;

	private final Object	lock;

	UpdateConfirmListener(UpdatePromptRunnable parent, String url, Object lock) {
		this.parent = parent;
		this.url = url;
		this.lock = lock;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		new UpdateDialog(parent.parent.context, url, lock).show();
	}
}
