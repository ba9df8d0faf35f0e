/*
 * Forwards a platform event to the hosting activity. parent.context must be an EBrowserActivity,
 * or the cast throws ClassCastException.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import org.sytavik.wbpalmstar.engine.EBrowserActivity;

final class BrowserActivityRunnable implements Runnable {

	final ErrorDialogHelper parent;

	BrowserActivityRunnable(ErrorDialogHelper parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		((EBrowserActivity) parent.context).onPlatformEvent();
	}
}
