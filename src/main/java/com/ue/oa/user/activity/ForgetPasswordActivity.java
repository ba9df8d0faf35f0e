/*
 * Shows the password recovery page in the inherited web view. It loads a fixed external test
 * address when Feature.TEST is set, and otherwise the forgetPassword page under the configured
 * server base URL.
 */
package com.ue.oa.user.activity;

import android.os.Bundle;

import com.ue.asf.app.ASFApplication;
import com.ue.oa.activity.WebViewActivity;
import com.ue.oa.config.Feature;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends WebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Feature.TEST) {
			webView.loadUrl("http://m.baidu.com");
		} else {
			webView.loadUrl(ASFApplication.SERVER_BASE_URL + "rhdc_client/nbs/forgetPassword.htm");
		}
	}
}
