/*
 * Shows a non-cancelable yes/no prompt for a new version. Confirm opens an UpdateDialog through
 * UpdateConfirmListener, and cancel wakes the thread waiting on lock through UpdateCancelListener.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.AlertDialog;

final class UpdatePromptRunnable implements Runnable {

	final ErrorDialogHelper parent;

	private final String	message;

	private final String	url;

	private final Object	lock;

	UpdatePromptRunnable(ErrorDialogHelper parent, String message, String url,
			Object lock) {
		this.parent = parent;
		this.message = message;
		this.url = url;
		this.lock = lock;
	}

	@Override
	public final void run() {
		String msg = message;
		// A null, empty or whitespace-only message falls back to the built-in default text.
		if (msg == null || msg.trim().length() == 0) {
			msg = "发现新版本,是否升级?";
		}
		new AlertDialog.Builder(parent.context).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定", new UpdateConfirmListener(this, url, lock))
				.setNegativeButton("取消", new UpdateCancelListener(this, lock)).show();
	}
}
