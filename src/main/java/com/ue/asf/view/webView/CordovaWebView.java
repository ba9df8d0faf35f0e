package com.ue.asf.view.webView;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaPlugin;

/**
 * The web view of CordovaWebViewFragment: a plain WebView that keeps its pages inside itself, knows
 * the plug-ins by class name and keeps the file chooser's pending callback.
 */
public class CordovaWebView extends WebView {

	public PluginManager pluginManager = new PluginManager();
	private ChromeClient chromeClient = new ChromeClient();

	public CordovaWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(chromeClient);
	}

	public ChromeClient getWebChromeClient_2() {
		return chromeClient;
	}

	public void handleDestroy() {
		stopLoading();
		destroy();
	}

	public static class ChromeClient extends WebChromeClient {
		private ValueCallback<Uri> valueCallback;

		public ValueCallback<Uri> getValueCallback() {
			return valueCallback;
		}
	}

	public static class PluginManager {
		private Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

		public CordovaPlugin getPlugin(String className) {
			return plugins.get(className);
		}
	}
}
