/*
 * Shows one news item in a WebView. The constructor passes the layout and WebView ids to
 * WebViewActivity. onCreate sets up the title bar, registers the WebView with TopsecVPNManager and
 * loads the URL from the intent extras. onDestroy unregisters the WebView and tears it down.
 */
package com.ue.oa.news.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ue.asf.view.webView.WebViewActivity;
import com.ue.jsyc.R;
import com.ue.oa.module.connection.topsec.TopsecVPNManager;
import com.ue.oa.util.ResourceUtils;

import xsf.util.StringHelper;

/**
 * 新闻条目Actvity 
 */
public class NewsItemActivity extends WebViewActivity implements View.OnClickListener{
	
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	public NewsItemActivity() {
		// Ids are resolved through the static utils field, which is initialized before any
		// instance is constructed.
		super(utils.getLayoutId(R.layout.news_item_webview), utils.getViewId(R.id.webview));
	}

	private TextView titleText;
	private ViewGroup webViewContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webViewContainer = (ViewGroup) findViewById(utils.getViewId(R.id.container));
		titleText = ((TextView) findViewById(utils.getViewId(R.id.titlebar_title)));
		// This default title is replaced only when the extras carry a non-empty "title".
		titleText.setText(utils.getStringId(R.string.title_news));
		findViewById(utils.getViewId(R.id.titlebar_back)).setOnClickListener(this);
		// Registered before init() loads any URL, so the page load happens after registration.
		TopsecVPNManager.addProxyWebView(webView);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		Bundle bundle = getIntent().getExtras();
		// Without extras or a "URL" key nothing is loaded and the default title stays.
		if (bundle != null && bundle.containsKey("URL")) {
			String url = bundle.getString("URL");
			String title = bundle.getString("title");
			if (StringHelper.isNotNullAndEmpty(title)) {
				titleText.setText(title);
			}
			loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			finish();
		}

	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		// Teardown order: unregister, detach from the container, remove child views, destroy the
		// WebView, and only then call super.onDestroy.
		TopsecVPNManager.removeProxyWebView(webView);
		webViewContainer.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}

}
