/*
 * Bridge object that the web views in this package expose to page scripts as xjs. Each method
 * turns a page request into an Android action. These actions are checking for an installed
 * package, or launching an explicit component or a service with string extras plus USERID. They
 * also include opening a URL in a new WebViewActivity, playing media through ACTION_VIEW and
 * opening a file through WPSClient. Most boolean methods catch exceptions and return false on
 * failure; playAudio and playVideo do not catch.
 */
package com.ue.asf.view.webView;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ue.asf.activity.VideoViewActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.wps.WPSClient;

import java.util.Map;

public class XJavascriptInterface {

	private Context context;

	public XJavascriptInterface(Context context) {
		this.context = context;
	}

	public boolean existApp(String packageName) {
		boolean result = false;
		try {
			PackageManager checker = context.getPackageManager();
			// getPackageInfo throws NameNotFoundException for a missing package, which leaves
			// result false.
			PackageInfo info = checker.getPackageInfo(packageName, 0);
			result = (info != null);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	public boolean openApp(String packageName, Map<String, String> params) {
		// Splits at the last dot, so "a.b.Main" gives package "a.b" and class "Main"; a name with
		// no dot makes substring throw outside any catch.
		int index = packageName.lastIndexOf(".");
		String _package = packageName.substring(0, index);
		String className = packageName.substring(index + 1);
		return openApp(_package, className, params);
	}

	public boolean openApp(String packageName, String className,
			Map<String, String> params) {
		boolean result = false;
		try {
			ComponentName component = new ComponentName(packageName, className);

			Intent intent = new Intent();
			intent.setComponent(component);
			intent.setAction(Intent.ACTION_VIEW);
			// USERID goes in before the params, so a params key named USERID overwrites it.
			intent.putExtra("USERID", ASFApplication.USER_ID);
			// A null params map throws inside the try, so the method returns false.
			for (String key : params.keySet()) {
				String value = params.get(key);
				intent.putExtra(key, value);
			}
			context.startActivity(intent);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public boolean startService(String action, Map<String, String> params) {
		boolean result = false;
		try {
			Intent intent = new Intent(action);
			intent.putExtra("USERID", ASFApplication.USER_ID);
			for (String key : params.keySet()) {
				String value = params.get(key);
				intent.putExtra(key, value);
			}
			context.startService(intent);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public boolean open(String url) {
		boolean result = false;
		try {
			Intent intent = new Intent(context, WebViewActivity.class);
			// Every "[u]" in the URL is replaced with the user id before the page opens in a new
			// WebViewActivity.
			url = url.replace("[u]", ASFApplication.USER_ID);
			intent.putExtra("URL", url);
			context.startActivity(intent);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public boolean playVideo2(String url) {
		boolean result = false;
		try {
			Intent intent = new Intent(context, VideoViewActivity.class);
			intent.putExtra("URL", url);
			context.startActivity(intent);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public void playAudio(String url) {
		// The URL passes through ASFApplication.parseURL first; with no try/catch, any failure to
		// start the activity reaches the caller.
		url = ASFApplication.parseURL(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type is given as "audio/MP3", which decides which apps can match the intent.
		intent.setDataAndType(Uri.parse(url),"audio/MP3");
		context.startActivity(intent);
	}

	public void playVideo(String url) {
		url = ASFApplication.parseURL(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url),"video/mp4");
		context.startActivity(intent);
	}

	public boolean openWPS(String filePath, boolean in, boolean flag) {
		try{
			WPSClient client = new WPSClient(context);
			// Returns the client's own result; any exception turns into false.
			return client.openFile(filePath, in, flag);
		}catch(Exception e){
		}
		return false;
	}
}
