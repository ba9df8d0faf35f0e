/*
 * Opens the settings screen by loading the shared content layout and putting a new SettingFragment
 * into its content container with a fragment transaction. Unlike the sibling screens, it uses the
 * support FragmentManager directly instead of BaseActivity's fragment-taking setContentView.
 */
package com.ue.oa.setting.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.setting.fragment.SettingFragment;
import com.ue.oa.util.ResourceUtils;

public class SettingActivity extends BaseActivity {
	private static ResourceUtils utils=ResourceUtils.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(utils.getLayoutId(R.layout.common_activity_content));
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		SettingFragment fragment = new SettingFragment();
		// replace swaps out any fragment already in the container. commit schedules the change, so
		// it takes effect after this method returns.
		ft.replace(utils.getViewId(R.id.content), fragment);
		ft.commit();
	}

}
