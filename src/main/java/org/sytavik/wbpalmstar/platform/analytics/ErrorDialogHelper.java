package org.sytavik.wbpalmstar.platform.analytics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.platform.mam.PolicyActivity;

/**
 * The platform's dialogs for the engine: each is posted to the UI thread. Re-authentication after an
 * auth timeout opens the MAM sign-in gate again (authType InCourseOf).
 */
public class ErrorDialogHelper {

	Context context;
	Handler handler;
	/** The engine's own dialog, closed with the offline notice. */
	Dialog dialog;
	UpdateRequestTask requestTask;
	int updateType;
	AlertDialog alertDialog;
	TextView titleView;
	TextView contentView;
	RelativeLayout buttonLayout;
	Button leftButton;
	Button rightButton;
	ProgressBar progressBar;
	private String softToken;
	private final ApiPaths session = new ApiPaths();

	public ErrorDialogHelper(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 0: re-authenticate the terminal of showAuthTimeout; 1: "appKey,userId,token"
				reauthenticate(msg.what == 1 ? ((String) msg.obj).split(",")[2] : softToken);
			}
		};
		session.activity = context;
		if (context instanceof EBrowserActivity) {
			((EBrowserActivity) context).addEventListener(new EventForwarder(session));
		}
	}

	private void reauthenticate(String token) {
		Intent intent = new Intent(context, PolicyActivity.class);
		intent.putExtra("SoftToken", token);
		intent.putExtra("authType", "InCourseOf");
		context.startActivity(intent);
	}

	public void showOffline() {
		handler.post(new OfflineDialogTask(this, context));
	}

	public void showMessage(String message) {
		handler.post(new MessageDialogTask(this, message));
	}

	public void showAuthTimeout(String softToken) {
		this.softToken = softToken;
		handler.post(new AuthTimeoutDialog(this));
	}

	public void showAuthTimeout(String appKey, String userId, String token) {
		handler.post(new AuthTimeoutTask(this, appKey, userId, token));
	}

	/** Asks whether to update; blocks the calling (background) thread until the user is done. */
	public void promptUpdate(String message, String url) throws InterruptedException {
		Object lock = new Object();
		synchronized (lock) {
			handler.post(new UpdatePromptRunnable(this, message, url, lock));
			lock.wait();
		}
	}

	/** The custom update alert; updateType 0 or 2 saves the download by its URL's name, others as info says. */
	public void showUpdate(UpdateInfo info, String url, int updateType) {
		this.updateType = updateType;
		handler.post(new UpdateAlertRunnable(this, info, url));
	}

	/** Downloads the update in the background, without asking. */
	public void startUpdate(UpdateInfo info, String url, int updateType) {
		this.updateType = updateType;
		handler.post(new StartUpdateTask(this, url, info));
	}

	/** Holds an error dialog and its data until the engine's event 3 shows and hands them on. */
	public void showOnEvent(Dialog errorDialog, Object eventData) {
		session.errorDialog = errorDialog;
		session.eventData = eventData;
	}

	/** Tells the browser activity of a platform event. */
	public void notifyPlatform() {
		handler.post(new BrowserActivityRunnable(this));
	}

	/** 0 update on offer, 1 downloading, 3 update required (no way to skip it). */
	static void setUpdateState(ErrorDialogHelper helper, int state) {
		helper.titleView.setText("发现新版本");
		helper.progressBar.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		helper.buttonLayout.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
		helper.rightButton.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
		helper.leftButton.setText("立即升级");
		helper.rightButton.setText("以后再说");
		if (state == 1) {
			helper.progressBar.setProgress(0);
			helper.contentView.setText("正在下载,请稍候...");
		} else {
			helper.contentView.setText(state == 3 ? "当前版本已停止使用,请升级后继续使用。" : "是否升级到新版本?");
		}
	}
}
