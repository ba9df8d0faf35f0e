package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * The dialogs the server's orders show, from any thread (they are shown on the UI thread): data
 * erase, app closed (exit), EMM unreachable (retry or exit) and a new app version.
 */
public class EmmDialog {

	private static final Handler ui = new Handler(Looper.getMainLooper());
	private static Dialog eraseDialog;

	private static String str(String name) {
		return EUExUtil.getString(name);
	}

	@SuppressWarnings("deprecation")
	public static void showEraseDataDialog(final Context context, final String msg) {
		ui.post(new Runnable() {
			@Override
			public void run() {
				ProgressDialog dialog = new ProgressDialog(context);
				dialog.setMessage(msg);
				dialog.setCancelable(false);
				dialog.show();
				eraseDialog = dialog;
			}
		});
	}

	public static void dismissEraseDataDialog() {
		if (eraseDialog != null) {
			eraseDialog.dismiss();
			eraseDialog = null;
		}
	}

	public static void showExitAppDialog(Context context, EMMWWidgetData wData, String msg) {
		showExitAppDialog(context, wData, msg, "");
	}

	/** The app may not run: exit only; a url from the server's hint can be opened first. */
	public static void showExitAppDialog(final Context context, final EMMWWidgetData wData, final String msg, final String url) {
		ui.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(str("plugin_uexemm_prompt_title"))
						.setMessage(msg).setCancelable(false)
						.setPositiveButton(str("plugin_uexemm_dialog_button_exit"), exit(wData));
				if (!TextUtils.isEmpty(url)) {
					builder.setNeutralButton(str("plugin_uexemm_view_detail"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							exit(wData).onClick(dialog, which);
						}
					});
				}
				builder.show();
			}
		});
	}

	/** No network while the app must be connected: exit only. */
	public static void showMAMFail(final Context context, final EMMWWidgetData wData) {
		ui.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(str("plugin_uexemm_prompt_title"))
						.setMessage(str("plugin_uexemm_msg_network_error")).setCancelable(false)
						.setPositiveButton(str("plugin_uexemm_dialog_button_exit"), exit(wData)).show();
			}
		});
	}

	/** The start report failed while the app must be connected: report again, or exit. */
	public static void showMAMFail(final Context context, final String msg, final EUExEMM.EMMHandler handler,
			final EMMWWidgetData wData, final boolean isAutoReport) {
		ui.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(str("plugin_uexemm_prompt_title")).setMessage(msg).setCancelable(false)
						.setPositiveButton(str("plugin_uexemm_retry"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EMMAgent.getInstance().widgetStartup(context, wData, handler, isAutoReport, null);
							}
						}).setNegativeButton(str("plugin_uexemm_dialog_button_exit"), exit(wData)).show();
			}
		});
	}

	/**
	 * A new version of the app: update now (download it and hand it to the installer) or, unless
	 * the update is forced, later. Either way the waiting start report goes on.
	 */
	public static void showNewAppDialog(final Context context, final EMMStartReportResVO emmStatus, final EMMThread thread,
			final EMMWWidgetData wData) {
		ui.post(new Runnable() {
			@Override
			public void run() {
				String hints = TextUtils.isEmpty(emmStatus.updateHints) ? str("plugin_uexemm_upgrade_msg") : emmStatus.updateHints;
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(str("plugin_uexemm_app_upgrade"))
						.setMessage(hints).setCancelable(false)
						.setPositiveButton(str("plugin_uexemm_install_upgrade"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadApp(context, emmStatus, thread, wData);
							}
						});
				if (!"true".equals(emmStatus.forceUpdate)) {
					builder.setNegativeButton(str("plugin_uexemm_upgrade_later"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							release(thread);
						}
					});
				}
				builder.show();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private static void downloadApp(final Context context, final EMMStartReportResVO emmStatus, final EMMThread thread,
			final EMMWWidgetData wData) {
		final ProgressDialog progress = ProgressDialog.show(context, null, str("plugin_uexemm_downloading_file"));
		new Thread("EMMAppDownload") {
			@Override
			public void run() {
				File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
				final File apk = new File(dir, wData.m_appId + "_" + emmStatus.newVersion + ".apk");
				final boolean ok = EMMHttpURLConnection.getNetworkFile(context, wData, emmStatus.newAppUrl, "GET", apk);
				LogUtils.logDebugO("app download " + emmStatus.newAppUrl + (ok ? " to " + apk : " failed"));
				ui.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (ok) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(install);
						} else {
							new AlertDialog.Builder(context).setTitle(str("plugin_uexemm_prompt_title"))
									.setMessage(str("plugin_uexemm_problems_msg")).setPositiveButton(android.R.string.ok, null).show();
						}
						release(thread);
					}
				});
			}
		}.start();
	}

	/** Lets the start report that waits for the update go on. */
	public static void release(EMMThread thread) {
		synchronized (thread) {
			thread.setIsWaitingForUpdate(false);
			thread.notify();
		}
	}

	/** Exit: the main app ends its process, a sub widget closes. */
	private static DialogInterface.OnClickListener exit(final EMMWWidgetData wData) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (0 == wData.m_wgtType) {
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					EMMAgent.getInstance().finishWidget(null, wData.m_appId);
				}
			}
		};
	}
}
