// Stand-in for the hybrid-app engine (not part of this project): the web view a page and its plug-ins live in.
package org.sytavik.wbpalmstar.engine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EBrowserView extends WebView {

	private final WWidgetData widget;
	/** Every script the plug-ins delivered to the page, in order. */
	private final List<String> callbacks = new ArrayList<String>();

	public EBrowserView(Context context, WWidgetData widget) {
		super(context);
		this.widget = widget;
	}

	public WWidgetData getCurrentWidget() {
		return widget;
	}

	/** The window is the frame this view is shown in; plug-ins lay their own views over it. */
	public FrameLayout getBrowserWindow() {
		return (FrameLayout) getParent();
	}

	public void addViewToCurrentWindow(View child, FrameLayout.LayoutParams params) {
		getBrowserWindow().addView(child, params);
	}

	@Override
	public void loadUrl(String url) {
		if (url.startsWith("javascript:")) {
			synchronized (callbacks) {
				callbacks.add(url);
			}
			Log.i("EBrowserView", url);
		}
		super.loadUrl(url);
	}

	public List<String> getCallbacks() {
		synchronized (callbacks) {
			return new ArrayList<String>(callbacks);
		}
	}
}
