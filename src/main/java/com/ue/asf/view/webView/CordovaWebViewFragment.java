/*
 * Fragment hosting a CordovaWebView and acting as the CordovaInterface its plugins call back into.
 * onCreateView builds the web view, initialises Config and loads the URL or DATA extra from the
 * host activity's intent. startActivityForResult records the requesting plugin, and
 * onSaveInstanceState stores that plugin's class name. onCreateView restores the name, so
 * onActivityResult can look the plugin up if the reference was lost. File-chooser results go first
 * to the web chrome client's value callback, and then the result is forwarded to the plugin.
 */
package com.ue.asf.view.webView;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import com.ue.asf.fragment.BaseFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;

public abstract class CordovaWebViewFragment extends BaseFragment implements
		CordovaInterface {

	public CordovaWebView webView;
	/**
	 * Handed to plugins through getThreadPool to run background work.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	protected CordovaPlugin activityResultCallback = null;
	/**
	 * Set true by loadUrl and cleared while a plugin waits for an activity result;
	 * activityResultKeepRunning keeps the value it had before.
	 */
	protected boolean keepRunning = true;
	protected boolean activityResultKeepRunning;
	/**
	 * Class name of the plugin awaiting a result, restored from saved state and used to find the
	 * plugin again.
	 */
	private String callbackClass;

	private int layoutId;
	private int webViewId;

	public CordovaWebViewFragment() {
	}

	public CordovaWebViewFragment(int layoutId, int webViewId) {
		this.layoutId = layoutId;
		this.webViewId = webViewId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = null;
		// With the no-argument constructor layoutId stays 0, so a bare CordovaWebView becomes the
		// whole view.
		if (layoutId > 0) {
			view = inflater.inflate(layoutId, container, false);
			webView = (CordovaWebView) view.findViewById(webViewId);
		} else {
			webView = new CordovaWebView(getActivity());
			view = webView;
		}

		// Config.init runs before any URL is loaded from the extras.
		Config.init(getActivity());
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			// URL wins when both extras are present.
			if (extras.containsKey("URL")) {
				String url = extras.getString("URL");
				loadUrl(url);
			} else if (extras.containsKey("DATA")) {
				String data = extras.getString("DATA");
				loadData(data);
			}
		}
		if (savedInstanceState != null) {
			callbackClass = savedInstanceState.getString("callbackClass");
		}
		return view;
	}

	/**
	 * Empty here: DATA extras load nothing unless a subclass overrides this.
	 */
	protected void loadData(String data) {
	}

	protected void loadUrl(String url) {
		keepRunning = true;
		Log.i("url", "loadUrl");
		// The logged time covers only the loadUrl call itself; loaded is a hook whose return value
		// is ignored.
		long start = System.currentTimeMillis();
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
		// Grants 10 * 1024 * 1024 = 10,485,760 bytes regardless of the size requested.
		long MAX_QUOTA = 10 * 1024 * 1024;
		quotaUpdater.updateQuota(MAX_QUOTA);
	}

	// 线程池,用来运行多线程
	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.handleDestroy();
		}
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		this.activityResultCallback = command;
		this.activityResultKeepRunning = this.keepRunning;

		// keepRunning is cleared only when a plugin is waiting, and the previous value is saved
		// first.
		if (command != null) {
			this.keepRunning = false;
		}
		// Going through the fragment's own startActivityForResult brings the result back to this
		// fragment's onActivityResult.
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the class name goes into the Bundle, because the plugin object itself cannot; it is
		// looked up again by name.
		if (this.activityResultCallback != null) {
			outState.putString("callbackClass", this.activityResultCallback
					.getClass().getName());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LOG.d("CordovaWebViewFragment", "Incoming Result");
		super.onActivityResult(requestCode, resultCode, intent);

		Log.d("CordovaWebViewFragment", "Request code = " + requestCode);
		if (webView != null) {
			// file chooser request
			if (requestCode == 5173) {
				ValueCallback<Uri> mUploadMessage = webView
						.getWebChromeClient_2().getValueCallback();
				Log.d("CordovaWebViewFragment", "did we get here?");
				// Returning here also skips forwarding the result to any plugin.
				if (null == mUploadMessage) {
					return;
				}
				// A cancelled chooser or missing intent delivers null to the callback.
				Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
						: intent.getData();
				Log.d("CordovaWebViewFragment", "result = " + result);
				mUploadMessage.onReceiveValue(result);
			}

		}

		CordovaPlugin callback = this.activityResultCallback;
		if (callback == null && this.callbackClass != null) {
			// No callback is set, but a pending one was saved: restore it by
			// looking up the plugin by its class name.
			this.activityResultCallback = this.webView.pluginManager
					.getPlugin(this.callbackClass);
			callback = this.activityResultCallback;
		}
		// The plugin receives the unchanged request code, result code and intent.
		if (callback != null) {
			LOG.d("CordovaWebViewFragment",
					"We have a callback to send this result to");
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
