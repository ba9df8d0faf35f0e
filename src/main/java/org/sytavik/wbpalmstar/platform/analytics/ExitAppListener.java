/*
 * Click handler that kills the app's own process at once, without first dismissing the dialog or
 * finishing any activity.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.DialogInterface;

final class ExitAppListener implements DialogInterface.OnClickListener {

	final AuthTimeoutDialog parent;

	ExitAppListener(AuthTimeoutDialog parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
