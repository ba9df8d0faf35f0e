/*
 * Shows an IntegratedQueryFragment inside the shared content layout, using BaseActivity's
 * setContentView overload that takes a layout, a container id and a fragment.
 */
package com.ue.oa.setting.activity;

import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.setting.fragment.IntegratedQueryFragment;
import com.ue.oa.util.ResourceUtils;

public class IntegratedQueryActivity extends BaseActivity{
	
	     private static ResourceUtils utils=ResourceUtils.getInstance();		
		 private IntegratedQueryFragment fragment = new IntegratedQueryFragment();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.common_activity_content), utils.getViewId(R.id.content), fragment);
	}
}
