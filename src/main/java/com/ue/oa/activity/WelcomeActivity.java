/*
 * Shows a new WelcomeFragment inside the shared content layout, handing BaseActivity the layout
 * id, the container id and the fragment each time the activity is created.
 */
package com.ue.oa.activity;

import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.fragment.WelcomeFragment;
import com.ue.oa.util.ResourceUtils;

public class WelcomeActivity extends BaseActivity {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(utils
				.getLayoutId(R.layout.common_activity_content), utils
				.getViewId(R.id.content), new WelcomeFragment());
	}

}
