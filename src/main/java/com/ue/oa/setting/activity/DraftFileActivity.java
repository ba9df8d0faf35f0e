/*
 * Hosts a DraftFileFragment in the shared common_activity_content layout, placing it into the
 * content container during onCreate; the fragment instance is created once per activity by the
 * field initializer.
 */
package com.ue.oa.setting.activity;

import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.setting.fragment.DraftFileFragment;
import com.ue.oa.util.ResourceUtils;

public class DraftFileActivity extends BaseActivity {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private DraftFileFragment fragment = new DraftFileFragment();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(
				utils.getLayoutId(R.layout.common_activity_content),
				utils.getViewId(R.id.content),
				fragment);
	}
}
