/*
 * The alert's right button only cancels the helper's alertDialog and leaves any running
 * requestTask untouched.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.view.View;

final class UpdateRightButtonListener implements View.OnClickListener {

	final UpdateAlertRunnable parent;

	UpdateRightButtonListener(UpdateAlertRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(View v) {
		parent.parent.alertDialog.cancel();
	}
}
