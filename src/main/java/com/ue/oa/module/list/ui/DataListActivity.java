/*
 * Hosts one DataListFragment by handing BaseActivity's setContentView a shared content layout, its
 * content view id and that fragment.
 */
package com.ue.oa.module.list.ui;

import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

public class DataListActivity extends BaseActivity {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	/**
	 * Created with the activity, so each activity instance gets its own fragment.
	 */
	private DataListFragment fragment = new DataListFragment();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.common_activity_content), utils.getViewId(R.id.content), fragment);
	}
	
}
