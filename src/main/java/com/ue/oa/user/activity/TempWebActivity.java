/*
 * Loads a URL supplied by the caller into the inherited web view, and closes when the title bar
 * image is tapped. The URL is read under key "url" from a Bundle passed in the intent extra
 * "bundle".
 */
package com.ue.oa.user.activity;

import android.os.Bundle;
import android.view.View;

import com.ue.jsyc.R;
import com.ue.oa.activity.WebViewActivity;
import com.ue.oa.util.ResourceUtils;

/**
 * 临时网页页面
 */
public class TempWebActivity extends WebViewActivity {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getBundleExtra("bundle");
		String url = bundle.getString("url");

		webView.loadUrl(url);

		// Passing this works because the superclass implements View.OnClickListener; the onClick
		// below is the override that receives the tap.
		findViewById(utils.getViewId(R.id.titlebar_img)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.titlebar_img)) {
			finish();
		}
	}
}
