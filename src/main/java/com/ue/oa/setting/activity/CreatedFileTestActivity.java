/*
 * Hosts a CreatedFileTestFragment: the fragment instance is created with the activity, and
 * onCreate passes it to BaseActivity's setContentView along with the shared content layout and its
 * container id.
 */
package com.ue.oa.setting.activity;

import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.setting.fragment.CreatedFileTestFragment;
import com.ue.oa.util.ResourceUtils;

public class CreatedFileTestActivity extends BaseActivity {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private CreatedFileTestFragment myFocusFragment = new CreatedFileTestFragment();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.common_activity_content), utils.getViewId(R.id.content), myFocusFragment);
	}
}
