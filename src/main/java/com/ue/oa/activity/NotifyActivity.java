/*
 * Opened from a notification, it only shows the main layout resolved through ResourceUtils.
 */
package com.ue.oa.activity;

import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

/**
 * 点击消息通知时启动的Activity
 */
public class NotifyActivity extends BaseActivity {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.main));
	}
}
