/*
 * Entry screen of the news portal: on creation it places a NewsFragment into the shared
 * single-container content layout.
 */
package com.ue.oa.news.activity;

import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.news.fragment.NewsFragment;
import com.ue.oa.util.ResourceUtils;

/**
 * 微门户模块
 */
public class NewsActivity extends BaseActivity {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new NewsFragment is created on every onCreate, including when the activity is
		// recreated.
		super.setContentView(utils.getLayoutId(R.layout.common_activity_content), utils.getViewId(R.id.content), new NewsFragment());
	}

}
