/*
 * Dismisses the dialog, then sends empty message 0 to the ErrorDialogHelper handler reached
 * through AuthTimeoutDialog; that handler decides what happens next.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.DialogInterface;

final class ReauthListener implements DialogInterface.OnClickListener {

	final AuthTimeoutDialog parent;

	ReauthListener(AuthTimeoutDialog parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		parent.parent.handler.sendEmptyMessage(0);
	}
}
