/*
 * Abstract fragment that builds and configures a WebView the same way as the activity variant. It
 * turns on scripts, DOM storage and a private database directory, and adds the xjs bridge. It
 * keeps navigation in the view, shows alerts as dialogs and routes downloads to ACTION_VIEW. The
 * initial URL or DATA comes from the host activity's intent. onCreateView returns either the
 * inflated layout or the WebView itself.
 */
package com.ue.asf.view.webView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ue.asf.fragment.BaseFragment;

import java.io.File;

public abstract class WebViewFragment extends BaseFragment {

	protected WebView webView;
	private int layoutId;
	private int webViewId;
	

	public WebViewFragment() {}
	public WebViewFragment(int layoutId, int webViewId) {
		this.layoutId = layoutId;
		this.webViewId = webViewId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = null;
		// A layoutId of 0, as left by the no-argument constructor, makes a standalone WebView the
		// fragment's view.
		if(layoutId > 0){
			view = inflater.inflate(layoutId, container, false);
			webView = (WebView) view.findViewById(webViewId);
		}else{
			webView = new WebView(getActivity());
			view = webView;
		}
		
		// The bridge gets the host activity as its Context, so its startActivity calls launch from
		// that activity.
		XJavascriptInterface xjs = new XJavascriptInterface(getActivity());

		WebSettings settings = webView.getSettings();

		// The database lives under the host activity's private "data" directory.
		File dir = getActivity().getDir("data", Context.MODE_PRIVATE);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(dir.getPath());
		settings.setDomStorageEnabled(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		// 是否允许JavaScript弹出窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Scripts in the page call the bridge through the global name xjs.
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
				// The dialog is built on the activity the fragment is attached to when the alert
				// fires; confirm is called straight away, so the script does not wait for the tap.
				new AlertDialog.Builder(getActivity()).setTitle("提示信息").setMessage(message)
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
				// Confirm and prompt fall back to the WebChromeClient defaults.
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		
		// [加载初始页面]
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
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
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// The fragment's own startActivity opens the download URL in another app.
				startActivity(intent);
			}
		});		

		return view;
	}
	
	protected void loadData(String data) {
		// Null data is skipped; otherwise the string is shown as UTF-8 HTML with no base URL.
		if (data != null)
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	protected void loadUrl(String url) {
		Log.i("url", "loadUrl");
		long start = System.currentTimeMillis();
		// The logged time covers only the call; loaded is an overridable hook.
		webView.loadUrl(url);
		Log.i("url", "time:" + (System.currentTimeMillis() - start));
		this.loaded();
	}

	protected boolean loaded(){
		return true;
	}

	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Always grants 10,485,760 bytes.
		long MAX_QUOTA = 10 * 1024 * 1024;
		quotaUpdater.updateQuota(MAX_QUOTA);
	}
}
