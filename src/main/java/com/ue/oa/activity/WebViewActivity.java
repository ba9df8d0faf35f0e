/*
 * Reuses a shared web view screen, passing it this app's layout id and web view id, and adds a
 * title bar. The title bar's back button closes the screen, and its title comes from the intent
 * that started it.
 */
package com.ue.oa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

public class WebViewActivity extends
		com.ue.asf.view.webView.WebViewActivity implements View.OnClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private static final String DEFAULT_TITLE = "页面";

	private TextView titleView;

	public WebViewActivity() {
		super(utils.getLayoutId(R.layout.webview_activity),
				utils.getViewId(R.id.webview));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(utils.getViewId(R.id.titlebar_back))
				.setOnClickListener(this);
		titleView = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		initTitle();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			finish();
		}
	}

	private void initTitle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the extras lack a "TITLE" key, the title shows DEFAULT_TITLE. With no extras at
			// all, the title view keeps the layout's own text.
			String title = bundle.getString("TITLE",
					DEFAULT_TITLE);
			titleView.setText(title);
		}
	}
}
