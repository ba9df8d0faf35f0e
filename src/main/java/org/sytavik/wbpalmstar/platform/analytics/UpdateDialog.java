package org.sytavik.wbpalmstar.platform.analytics;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import java.io.File;
import java.util.function.IntConsumer;

/**
 * The download of the simple update prompt: shows the progress, offers the APK for installation when
 * done, and releases the thread that waits on the lock when done, failed or cancelled.
 */
public class UpdateDialog extends ProgressDialog {

	private final String url;
	private final ProgressHandler handler = new ProgressHandler(this);
	boolean cancelled;
	Object waitLock;
	private File file;

	public UpdateDialog(Context context, String url, Object lock) {
		super(context);
		this.url = url;
		this.waitLock = lock;
		setTitle("正在下载新版本");
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setMax(100);
		setCancelable(false);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new WaitDismissListener(this));
	}

	@Override
	public void show() {
		super.show();
		new Thread() {
			public void run() {
				file = UpdateRequestTask.download(url, UpdateRequestTask.target(getContext().getExternalFilesDir(null), url), new IntConsumer() {
					public void accept(int percent) {
						if (!cancelled && percent < 100) {
							handler.sendEmptyMessage(percent);
						}
					}
				});
				if (file != null && !cancelled) {
					handler.sendEmptyMessage(100);
				}
				if (file == null && !cancelled) {
					handler.sendMessage(Message.obtain(handler, -2, "下载失败"));
					handler.sendEmptyMessage(-3);
				}
			}
		}.start();
	}

	/** The download is complete: installation is offered. */
	void onDownloaded() {
		if (!cancelled) {
			UpdateRequestTask.install(getContext(), file);
		}
		finish();
	}

	void finish() {
		dismiss();
		if (waitLock != null) {
			synchronized (waitLock) {
				waitLock.notify();
			}
		}
	}
}
