/*
 * Stand-in for the old Apache Cordova (2.x) API, which no registry serves: the host interface that
 * com.ue.asf.view.webView.CordovaWebViewFragment implements. Only the members it overrides.
 */
package org.apache.cordova;

import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	void setActivityResultCallback(CordovaPlugin plugin);

	Object onMessage(String id, Object data);

	ExecutorService getThreadPool();
}
