/*
 * Shows a non-cancelable dialog. Its positive button ends the process through ExitAppListener, and
 * its negative button asks the helper's handler to retry through ReauthListener.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.AlertDialog;

final class AuthTimeoutDialog implements Runnable {

	final ErrorDialogHelper parent;

	AuthTimeoutDialog(ErrorDialogHelper parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(parent.context).setMessage("您的应用功能将受到限制")
				.setTitle("认证超时").setCancelable(false)
				.setPositiveButton("退出应用", new ExitAppListener(this))
				.setNegativeButton("重新认证", new ReauthListener(this)).show();
	}
}
