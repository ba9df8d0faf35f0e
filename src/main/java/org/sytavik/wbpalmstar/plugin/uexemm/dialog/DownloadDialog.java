/*
 * A progress dialog that prompts for, downloads and opens an app upgrade package. updateUI shows
 * the prompt for each stage and passes button presses to listeners set by the caller. When no
 * negative listener is set, it wakes a thread waiting on the shared lock object instead. For an
 * "upgrade" package, show() starts a worker thread that fetches the URL and writes the body to a
 * temp file on external storage. The worker posts progress and status codes to mProgressHandler,
 * which runs on the thread that built the dialog. At 100 percent the handler waits one second, and
 * downloadDone then offers install and opens the file.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsHttpClient;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpClient;
import org.sytavik.wbpalmstar.plugin.uexemm.struct.EMMWidgetStatus;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class DownloadDialog extends ProgressDialog {

	private static final String TAG = "EMMDownloadDialog";
	/**
	 * Browser-like user agent sent with the download request; only the release and model parts
	 * vary by device.
	 */
	public static final String FROYO_USERAGENT = "Mozilla/5.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE
		+ "; en-us; " + Build.MODEL + " Build/FRF91) AppleWebKit/533.1 "
		+ "(KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	private HttpClient mHttpClient;
	private String url;
	private WWidgetData mWData;
	private EMMWidgetStatus emmStatus;
	private AlertDialog alert;
	private DialogInterface.OnClickListener mPositiveListener;
	private DialogInterface.OnClickListener mNegativeListener;
	private DialogInterface.OnClickListener mCancelledListener;

	public static final String PKGTYPE_PATCH = "patch";
	public static final String PKGTYPE_UPGRADE = "upgrade";
	private boolean forceUpdate;
	private Context mContext;
	private Object mObject;
	/**
	 * Expected body size in bytes. It is read from Content-Length only while it is not positive,
	 * and nothing here resets it.
	 */
	public long contentLength;
	public InputStream mInStream;
	public File mTmpFile;
	/**
	 * Set when the user cancels an upgrade download, so downLoadError skips its error toast and
	 * retry prompt.
	 */
	public boolean mFromStop;
	public String userAgent;
	public String contentDisposition;
	public String mimetype;
	/**
	 * Bytes written so far; reset by init and after a complete save.
	 */
	private int downLoaderSise = 0;

	/**
	 * Last stage passed to updateUI, or -1 before the first call.
	 */
	public int updateType = -1;

	private final static boolean isForceCloseAfterPatchUpdate = false;
	/**
	 * Stage codes accepted by updateUI.
	 */
	public final static int updateWidget_type_init = 0;
	public final static int updateWidget_type_download = 1;
	public final static int updateWidget_type_download_failed = 2;
	public final static int updateWidget_type_download_continue = 3;
	public final static int updateWidget_type_download_completed = 4;

	public DownloadDialog(Context context, EMMWidgetStatus emmStatus, Object object, WWidgetData wData) {
		super(context);
		this.emmStatus = emmStatus;
		this.mWData = wData;
		// Any case of "true" counts, and it relabels every cancel button in updateUI as exit.
		forceUpdate = "true".equalsIgnoreCase(emmStatus.forceUpdate);
		mContext = context;
		mObject = object;
		url = emmStatus.newAppUrl;
		init(url);
	}

	/**
	 * Resets the dialog for a fresh download. The MIME type comes from the URL text after its last
	 * dot, so ".../app.apk" looks up "apk".
	 */
	private void init(String url) {
		this.url = url;
		String suffix = makeFileSuffix(this.url);
		MimeTypeMap mtm = MimeTypeMap.getSingleton();
		this.mimetype = mtm.getMimeTypeFromExtension(suffix);
		downLoaderSise = 0;
		mFromStop = false;
		this.setProgress(0);
		this.setIcon(EUExUtil.getResDrawableID("icon"));
		// Not cancelable, so the neutral button below is the only way out while the download runs.
		this.setCancelable(false);
		this.setTitle(EUExUtil.getString("plugin_uexemm_downloading_file"));
		this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.setMax(100);
		// For an upgrade, cancel marks the stop, closes the connection and offers a retry. For
		// other package types it calls the cancel listener and shows the continue prompt.
		this.setButton(BUTTON_NEUTRAL, EUExUtil.getString("plugin_uexemm_button_cancel"), new OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismiss();
				if ("upgrade".equalsIgnoreCase(emmStatus.pkgType)) {
					mFromStop = true;
					stopDownload();
					showDialog(EUExUtil.getString("plugin_uexemm_download_fail"));
				} else {
					if (mCancelledListener != null) {
						mCancelledListener.onClick(dialog, whichButton);
					}
					updateUI(updateWidget_type_download_continue, null);
				}
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// Downloads start only for upgrade packages; other types just show the dialog.
		if ("upgrade".equalsIgnoreCase(emmStatus.pkgType)) {
			downloadUpgradePkg();
		}
	}

	private void downloadUpgradePkg() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Without mounted external storage the worker toasts the reason, sends -3 to
					// stop, and ends.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						mProgressHandler.sendMessage(mProgressHandler.obtainMessage(-2, EUExUtil.getString("plugin_uexemm_no_sd_card")));
						mProgressHandler.sendEmptyMessage(-3);
						return;
					}
					// Plain http URLs get a default client; every other URL, including null, uses
					// the client built by AnalyticsHttpClient.
					if (null != url && url.startsWith("http://")) {
						mHttpClient = new DefaultHttpClient();
					} else {
						mHttpClient = AnalyticsHttpClient.getAnalyticsHttpClientEx(mContext);
					}
					HttpGet mGet = new HttpGet(url);
					mGet.setHeader("Connection", "Keep-Alive");
					mGet.setHeader("Charset", "UTF-8");
					mGet.setHeader("User-Agent", FROYO_USERAGENT);
					// Sends any cookies the WebView holds for this URL.
					final String cookie = getCookie(url);
					if (cookie != null) {
						mGet.addHeader("Cookie", cookie);
					}
					LogUtils.i(TAG, "requestUrl: " + url);
					HttpResponse response = mHttpClient.execute(mGet);
					int responseCode = response.getStatusLine().getStatusCode();
					LogUtils.i(TAG, "responseCode: " + responseCode);
					// Only status 200 is saved; the strategy's completion is reported once the
					// file is fully written. Other codes toast a connection error and stop.
					if (200 == responseCode) {
						saveToFile(response);
						EMMHttpClient.updateStrategyReportDownLoadCompleted(mContext, mWData, emmStatus.strategyId);
					} else {
						mProgressHandler.sendMessage(mProgressHandler.obtainMessage(-2, EUExUtil.getString("plugin_uexemm_connect_error")));
						mProgressHandler.sendEmptyMessage(-3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					downLoadError();
				}
			}
		}.start();
	}

	/**
	 * Sending -3 always stops the download. Unless the user cancelled, it also toasts an error and
	 * sends -4 to offer a retry.
	 */
	private void downLoadError() {
		mProgressHandler.sendEmptyMessage(-3);
		if (mFromStop == false) {
			mProgressHandler.sendMessage(mProgressHandler.obtainMessage(-2, EUExUtil.getString("plugin_uexemm_download_error")));
			mProgressHandler.sendEmptyMessage(-4);
		}
	}

	private void saveToFile(HttpResponse response) throws Exception {
		LogUtils.i(TAG, "saveToFile");
		mInStream = response.getEntity().getContent();
		if (mInStream == null) {
			return;
		}
		if (contentLength <= 0) {
			Header lengthHeader = response.getFirstHeader("Content-Length");
			String cLength = lengthHeader != null ? lengthHeader.getValue() : null;
			if (cLength != null) {
				contentLength = Long.parseLong(cLength);
			}
		}
		MimeTypeMap mtm = MimeTypeMap.getSingleton();
		String extension = mtm.getExtensionFromMimeType(mimetype);
		File tm = Environment.getExternalStorageDirectory();
		File target = new File(tm.getAbsoluteFile() + "/Download/");
		if (!target.exists()) {
			target.mkdirs();
		}
		mTmpFile = File.createTempFile("/Download/", "." + extension, tm);
		OutputStream outStream = null;
		try {
			outStream = new FileOutputStream(mTmpFile);
			byte[] buffer = new byte[3072];
			while (true) {
				int numread = mInStream.read(buffer);
				if (numread == -1) {
					break;
				}
				outStream.write(buffer, 0, numread);
				downLoaderSise += numread;
				// The percentage is sent as the message code, so 1536 of 3072 bytes gives 50.
				// Float division keeps the ratio from truncating to 0 before it is scaled.
				int p = (int) ((downLoaderSise / (float) contentLength) * 100);
				mProgressHandler.sendEmptyMessage(p);
			}
			// A stream that ends before the announced length is a failure; the IOException reaches
			// downLoadError.
			if (downLoaderSise < contentLength) {
				LogUtils.logError("downLoader apk error, numread == -1!");
				throw new java.io.IOException("downLoader apk incomplete");
			}
		} finally {
			if (outStream != null) {
				outStream.close();
			}
		}
		// With no known length, 100 is posted here so the handler still moves on to downloadDone.
		if (contentLength <= 0) {
			LogUtils.i(TAG, "download finish --- downLoaderSise: " + downLoaderSise);
			mProgressHandler.sendEmptyMessage(100);
		}
		downLoaderSise = 0;
	}

	/**
	 * Shuts down the client's connections and closes the body stream. Doing this while the worker
	 * reads can make its read throw, which leads to downLoadError.
	 */
	private void stopDownload() {
		LogUtils.i(TAG, "stopDownload");
		this.dismiss();
		try {
			if (mHttpClient != null) {
				mHttpClient.getConnectionManager().shutdown();
				mHttpClient = null;
			}
			if (mInStream != null) {
				mInStream.close();
				mInStream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts from scratch: init clears the progress and counters, and show starts a new download
	 * for upgrade packages. It does nothing without a URL.
	 */
	private void reShow() {
		if (url != null) {
			init(url);
			show();
		}
	}

	/**
	 * Offers to download again or later. "Later" notifies one thread waiting on mObject, so a
	 * caller blocked in wait() on that lock resumes.
	 */
	private void showDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(text).setTitle(EUExUtil.getString("plugin_uexemm_prompt_title")).setCancelable(false)
				.setPositiveButton(EUExUtil.getString("plugin_uexemm_download_again"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						reShow();
					}
				}).setNegativeButton(EUExUtil.getString("plugin_uexemm_upgrade_later"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (mObject != null) {
							synchronized (mObject) {
								mObject.notify();
							}
						}
					}
				}).show();
	}

	/**
	 * The install button runs downloadDone again, which reopens this prompt and relaunches the
	 * installer. "Later" releases a waiting thread, as in showDialog.
	 */
	private void showDialogInstallAPK(String text) {
		LogUtils.i(TAG, "showDialogInstallAPK: " + text);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(text).setTitle(EUExUtil.getString("plugin_uexemm_prompt_title")).setCancelable(false)
				.setPositiveButton(EUExUtil.getString("plugin_uexemm_install_upgrade"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						downloadDone();
					}
				}).setNegativeButton(EUExUtil.getString("plugin_uexemm_upgrade_later"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (mObject != null) {
							synchronized (mObject) {
								mObject.notify();
							}
						}
					}
				}).show();
	}

	/**
	 * Codes 0 to 100 are progress. 100 schedules -1 one second later, and -1 finishes through
	 * downloadDone. -2 toasts the message's string, -3 stops the download, and -4 offers a retry.
	 */
	private Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			setProgress(msg.what);
			if (100 == msg.what) {
				sendEmptyMessageDelayed(-1, 1000);
			} else if (-1 == msg.what) {
				downloadDone();
			} else if (-2 == msg.what) {
				Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else if (-3 == msg.what) {
				stopDownload();
			} else if (-4 == msg.what) {
				showDialog(EUExUtil.getString("plugin_uexemm_download_fail"));
			}
		}
	};

	/**
	 * The install prompt is shown first, then the installer opens over it. An absolute path such
	 * as "/sdcard/x.apk" parses with no scheme, so it is rebuilt as a file Uri.
	 */
	private void downloadDone() {
		LogUtils.i(TAG, "downloadDone");
		dismiss();
		if ("upgrade".equalsIgnoreCase(emmStatus.pkgType)) {
			showDialogInstallAPK(EUExUtil.getString("plugin_uexemm_download_completed"));
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			String filename = mTmpFile.getAbsolutePath();
			Uri path = Uri.parse(filename);
			if (path.getScheme() == null) {
				path = Uri.fromFile(new java.io.File(filename));
			}
			installIntent.setDataAndType(path, mimetype);
			// NEW_TASK is needed when the dialog's context is not an Activity.
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				getContext().startActivity(installIntent);
			} catch (Exception e) {
				e.printStackTrace();
				mProgressHandler.sendMessage(mProgressHandler.obtainMessage(-2, EUExUtil.getString("plugin_uexemm_not_found_app")));
			}
		}
	}

	private String makeFileSuffix(String url) {
		int index = url.lastIndexOf(".");
		if (index < 0) {
			return null;
		}
		return url.substring(index + 1);
	}

	/**
	 * Cookies the WebView CookieManager holds for the given URL.
	 */
	private final String getCookie(String cookies) {
		return CookieManager.getInstance().getCookie(cookies);
	}

	/**
	 * Shows the prompt for a stage after dismissing an init prompt still open; only the init case
	 * stores its dialog in alert. Retry and continue re-run the download only when a positive
	 * listener is set. The init prompt leaves the next step to that listener.
	 */
	public void updateUI(int type, String updateHints) {
		this.updateType = type;
		String cancel = EUExUtil.getString("plugin_uexemm_button_cancel");
		if (forceUpdate) {
			cancel = EUExUtil.getString("plugin_uexemm_dialog_button_exit");
		}
		if (alert != null) {
			alert.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		switch (type) {
		case updateWidget_type_init:
			if (TextUtils.isEmpty(updateHints)) {
				updateHints = EUExUtil.getString("plugin_uexemm_upgrade_msg");
			}
			alert = builder.setMessage(updateHints).setTitle(EUExUtil.getString("plugin_uexemm_upgrade_prompt")).setCancelable(false)
					.setPositiveButton(EUExUtil.getString("plugin_uexemm_app_upgrade"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (mPositiveListener != null) {
								mPositiveListener.onClick(dialog, id);
							}
						}
					}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (mNegativeListener != null) {
								mNegativeListener.onClick(dialog, id);
							} else {
								if (mObject != null) {
									synchronized (mObject) {
										mObject.notify();
									}
								}
							}
						}
					}).create();
			alert.show();
			break;
		case updateWidget_type_download:
			reShow();
			break;
		case updateWidget_type_download_failed:
			// Failure prompt: retry calls the positive listener and restarts, and cancel falls
			// back to waking the lock holder.
			builder.setMessage(EUExUtil.getString("plugin_uexemm_problems_msg"))
					.setTitle(EUExUtil.getString("plugin_uexemm_upgrade_fail")).setCancelable(false)
					.setPositiveButton(EUExUtil.getString("plugin_uexemm_retry"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (mPositiveListener != null) {
								mPositiveListener.onClick(dialog, id);
								reShow();
							}
						}
					}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (mNegativeListener != null) {
								mNegativeListener.onClick(dialog, id);
							} else {
								if (mObject != null) {
									synchronized (mObject) {
										mObject.notify();
									}
								}
							}
						}
					}).show();
			break;
		case updateWidget_type_download_continue:
			// Continue prompt, used after a non-upgrade cancel; its buttons work like the failure
			// prompt's.
			builder.setMessage(EUExUtil.getString("plugin_uexemm_continue_upgrade_msg"))
					.setTitle(EUExUtil.getString("plugin_uexemm_continue_upgrade_prompt")).setCancelable(false)
					.setPositiveButton(EUExUtil.getString("plugin_uexemm_app_upgrade"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (mPositiveListener != null) {
								mPositiveListener.onClick(dialog, id);
								reShow();
							}
						}
					}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (mNegativeListener != null) {
								mNegativeListener.onClick(dialog, id);
							} else {
								if (mObject != null) {
									synchronized (mObject) {
										mObject.notify();
									}
								}
							}
						}
					}).show();
			break;
		case updateWidget_type_download_completed:
			// The completed stage only shows a long toast; it opens no dialog.
			Toast.makeText(mContext, EUExUtil.getString("plugin_uexemm_restart_prompt"), Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * The positive listener runs on every upgrade, retry and continue press in updateUI. Without
	 * it, retry and continue do nothing.
	 */
	public void setPositiveListener(DialogInterface.OnClickListener l) {
		mPositiveListener = l;
	}

	/**
	 * When set, it replaces the default notify on mObject for every cancel button in updateUI.
	 */
	public void setNegativeListener(DialogInterface.OnClickListener l) {
		mNegativeListener = l;
	}

	/**
	 * Called only when a non-upgrade download is cancelled from the progress dialog.
	 */
	public void setCancelledListener(DialogInterface.OnClickListener l) {
		mCancelledListener = l;
	}
}
