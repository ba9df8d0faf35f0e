package com.ue.oa.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.view.webView.WebViewActivity;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

public class ActivateWebViewActivity extends WebViewActivity implements View.OnClickListener {

	/**
	 * Built each time the activity instance is created, so it uses the server base URL and login
	 * name as they are at each launch.
	 */
	private final String ACTIVATE_URL = ASFApplication.SERVER_BASE_URL + "rhdc_client/nbs/singlesign.htm?l=" + ASFApplication.LOGIN_NAME + "&u=rhdc_client/nbs/m_active.htm";

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private TextView txtTitle;

	public ActivateWebViewActivity() {
		// The layout and web view ids are passed to the base class, resolved through
		// ResourceUtils.
		super(utils.getLayoutId(R.layout.webview_activity), utils.getViewId(R.id.webview));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		txtTitle = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		txtTitle.setText("用户激活");

		webView.loadUrl(ACTIVATE_URL);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
