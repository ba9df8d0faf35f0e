/*
 * Activity that shows a WebView configured for scripts, DOM storage and a database in the app's
 * private "data" directory. It exposes an XJavascriptInterface bridge to page scripts under the
 * name xjs. Links stay inside the WebView, script alerts appear as native dialogs, and downloads
 * are handed to whatever app handles ACTION_VIEW. The first page comes from the URL or DATA intent
 * extra.
 */
package com.ue.asf.view.webView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ue.asf.activity.BaseActivity;

import java.io.File;

public class WebViewActivity extends BaseActivity {

	protected WebView webView;
	private int layoutId;
	private int webViewId;

	public WebViewActivity() {
	}

	public WebViewActivity(int layoutId, int webViewId) {
		this.layoutId = layoutId;
		this.webViewId = webViewId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A subclass passing a layout and view id gets its own layout; otherwise a bare WebView
		// fills the screen.
		if (layoutId > 0) {
			setContentView(layoutId);
			webView = (WebView) findViewById(webViewId);
		} else {
			webView = new WebView(this);
			setContentView(webView);
		}

		// Captured as final so the anonymous clients below can use the activity as a Context.
		final WebViewActivity activity = this;
		XJavascriptInterface xjs = new XJavascriptInterface(this);

		WebSettings settings = webView.getSettings();

		// getDir returns the private "data" directory, creating it if needed, and it becomes the
		// database path.
		File dir = activity.getDir("data", MODE_PRIVATE);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(dir.getPath());
		settings.setDomStorageEnabled(true);
		// Passwords and form data are not saved by the WebView.
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		// 是否允许JavaScript弹出窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Page scripts reach the bridge object under the name xjs.
		webView.addJavascriptInterface(xjs, "xjs");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
				return false;
			}
		});

		// 处理android 点击后不能显示alert
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// result.confirm runs right after show, so the script continues without waiting
				// for the OK tap; the button's listener does nothing.
				new AlertDialog.Builder(activity).setTitle("提示信息").setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).create().show();

				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				// Confirm and prompt keep the default WebChromeClient behaviour.
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});

		// [加载初始页面]

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// URL is checked first, so DATA is used only when no URL extra exists.
			if (extras.containsKey("URL")) {
				String url = extras.getString("URL");
				loadUrl(url);
			} else if (extras.containsKey("DATA")) {
				String data = extras.getString("DATA");
				loadData(data);
			}
		}

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The download URL is opened with ACTION_VIEW; if no app handles it, startActivity
				// throws ActivityNotFoundException.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				activity.startActivity(intent);
			}
		});
	}

	protected void loadData(String data) {
		// A null string is ignored; otherwise it is loaded as UTF-8 HTML with no base URL and no
		// history URL.
		if (data != null)
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	protected void loadUrl(String url) {
		Log.i("url", "loadUrl");
		long start = System.currentTimeMillis();
		// Only the duration of the call is logged; loaded then runs as an overridable hook.
		webView.loadUrl(url);
		Log.i("url", "time:" + (System.currentTimeMillis() - start));
		this.loaded();
	}

	protected boolean loaded() {
		return true;
	}

	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Always grants 10,485,760 bytes, whatever size was requested.
		long MAX_QUOTA = 10 * 1024 * 1024;
		quotaUpdater.updateQuota(MAX_QUOTA);
	}
}
