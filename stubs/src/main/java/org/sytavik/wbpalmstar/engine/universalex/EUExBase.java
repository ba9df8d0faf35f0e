// Stand-in for the hybrid-app engine (not part of this project): the base class of its JS plug-ins.
package org.sytavik.wbpalmstar.engine.universalex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;

/**
 * A plug-in lives in one browser view. Its JS methods take a String[]; its answers go back to the
 * page as "javascript:" text loaded into that view.
 */
public abstract class EUExBase {

	protected Context mContext;
	protected EBrowserView mBrwView;
	/** Messages sent here with the plug-in as obj reach its onHandleMessage on the UI thread. */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			((EUExBase) msg.obj).onHandleMessage(msg);
		}
	};

	public EUExBase(Context context, EBrowserView view) {
		mContext = context;
		mBrwView = view;
	}

	protected abstract boolean clean();

	public void destroy() {
		clean();
	}

	public void onHandleMessage(Message msg) {
	}

	public void jsCallback(String func, int opId, int dataType, String data) {
		onCallback("javascript:if(" + func + "){" + func + "(" + opId + "," + dataType + ",'" + data + "')}");
	}

	public void errorCallback(int opId, int errorCode, String errorDesc) {
		jsCallback("uexWidgetOne.cbError", opId, errorCode, errorDesc);
	}

	/** May be called from any thread; the page gets the script on the UI thread. */
	public void onCallback(final String script) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mBrwView.loadUrl(script);
			}
		});
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		((EBrowserActivity) mContext).startActivityForResult(this, intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void removeViewFromCurrentWindow(View child) {
		mBrwView.getBrowserWindow().removeView(child);
	}

	/** The stand-in runs one widget, so finishing any widget closes its activity. */
	public void finishWidget(String resultInfo, String appId, boolean animation) {
		((Activity) mContext).finish();
	}
}
