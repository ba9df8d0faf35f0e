/*
 * Cancels the prompt and wakes one thread waiting on the shared lock. notify must be called inside
 * synchronized (lock), or it throws IllegalMonitorStateException.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener {

	final UpdatePromptRunnable parent;

	private final Object	lock;

	UpdateCancelListener(UpdatePromptRunnable parent, Object lock) {
		this.parent = parent;
		this.lock = lock;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		synchronized (lock) {
			lock.notify();
		}
	}
}
