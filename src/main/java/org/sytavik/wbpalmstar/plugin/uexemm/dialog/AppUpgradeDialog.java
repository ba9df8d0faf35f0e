package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;

/**
 * The patch update's progress. confirm asks first; updateDialogUI type 2 tells that the download
 * failed. Whatever ends the update lets the waiting start report go on.
 */
@SuppressWarnings("deprecation")
public class AppUpgradeDialog extends ProgressDialog {

	public static final int TYPE_DOWNLOAD_FAILED = 2;

	public static class UpdateDialogUIConfig {
		public boolean forceUpdate;
		public String msg;
		public String pkgType;
	}

	private final EMMThread thread;

	public AppUpgradeDialog(Context context, EMMThread thread) {
		super(context);
		this.thread = thread;
		setTitle(EUExUtil.getString("plugin_uexemm_downloading_file"));
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setMax(100);
		setCancelable(false);
	}

	/** Asks to update now (then shows the progress and runs download) or later. */
	public void confirm(String hints, boolean forceUpdate, final Runnable download) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(EUExUtil.getString("plugin_uexemm_app_upgrade"))
				.setMessage(hints).setCancelable(false)
				.setPositiveButton(EUExUtil.getString("plugin_uexemm_install_upgrade"), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						show();
						download.run();
					}
				});
		if (!forceUpdate) {
			builder.setNegativeButton(EUExUtil.getString("plugin_uexemm_upgrade_later"), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EmmDialog.release(thread);
				}
			});
		}
		builder.show();
	}

	public void updateDialogUI(Context context, int type, UpdateDialogUIConfig config) {
		if (TYPE_DOWNLOAD_FAILED == type) {
			dismiss();
			new AlertDialog.Builder(context).setTitle(EUExUtil.getString("plugin_uexemm_prompt_title")).setMessage(config.msg)
					.setCancelable(false).setPositiveButton(android.R.string.ok, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EmmDialog.release(thread);
						}
					}).show();
		}
	}
}
