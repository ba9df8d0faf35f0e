/*
 * Builds the custom update alert from platform_update_alert_layout and stores its dialog, title,
 * content, button layout, two buttons and progress bar in fields of the ErrorDialogHelper, so
 * other update classes can reach them. The left button starts the download request, and the right
 * button cancels the dialog. The alert is not cancelable, so it closes only through code such as
 * the right button.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

final class UpdateAlertRunnable implements Runnable {

	final ErrorDialogHelper	parent;

	private final UpdateInfo	info;

	private final String	url;

	UpdateAlertRunnable(ErrorDialogHelper parent, UpdateInfo info, String url) {
		this.parent = parent;
		this.info = info;
		this.url = url;
	}

	@Override
	public final void run() {
		LayoutInflater inflater = (LayoutInflater) parent.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				EUExUtil.getResLayoutID("platform_update_alert_layout"), null);
		parent.alertDialog = new AlertDialog.Builder(parent.context)
				.setCancelable(false).create();
		// show() must come before setContentView because an AlertDialog installs its own content
		// when first shown, which would replace a view set earlier.
		parent.alertDialog.show();
		Window dialogWindow = parent.alertDialog.getWindow();
		dialogWindow.setContentView(view);
		parent.titleView = (TextView) view.findViewById(EUExUtil
				.getResIdID("platform_update_alert_title_textview"));
		parent.contentView = (TextView) view.findViewById(EUExUtil
				.getResIdID("platform_update_alert_content_textview"));
		parent.buttonLayout = (RelativeLayout) view.findViewById(EUExUtil
				.getResIdID("platform_update_alert_button_relativelayout"));
		parent.leftButton = (Button) view.findViewById(EUExUtil
				.getResIdID("platform_update_alert_left_button"));
		parent.leftButton.setOnClickListener(new UpdateLeftButtonListener(this, url, info));
		parent.rightButton = (Button) view.findViewById(EUExUtil
				.getResIdID("platform_update_alert_right_button"));
		parent.rightButton.setOnClickListener(new UpdateRightButtonListener(this));
		parent.progressBar = (ProgressBar) view.findViewById(EUExUtil
				.getResIdID("platform_update_alert_progressbar"));
		// Forced updates start in state 3 and others in state 0; setUpdateState runs only after
		// every view field above is assigned.
		if (info.forceUpdate) {
			ErrorDialogHelper.setUpdateState(parent, 3);
		} else {
			ErrorDialogHelper.setUpdateState(parent, 0);
		}
	}
}
