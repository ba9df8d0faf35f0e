/*
 * Hosts a MomentsFragment inside a content screen with a title bar. onCreate sets the layout and
 * wires the back view to this activity's onClick. It picks the title from Project.DEMO_MIIT or a
 * string resource, then swaps a new fragment into the content container in one committed
 * transaction. onClick closes the screen only for the back view id.
 */
package com.ue.oa.user.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.config.Project;
import com.ue.oa.user.fragment.MomentsFragment;
import com.ue.oa.util.ResourceUtils;

/**
 * 商机
 */
public class MomentsActivity extends BaseActivity implements View.OnClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private MomentsFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.common_activity_content_withtitle));

		View back = findViewById(utils.getViewId(R.id.titlebar_back));
		TextView titlebarTitle = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));

		back.setOnClickListener(this);

		if (Project.DEMO_MIIT) {
			titlebarTitle.setText("商机");
		} else {
			titlebarTitle.setText(utils.getStringId(R.string.title_moments));
		}

		fragment = new MomentsFragment();

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment the container already holds before adding this one.
		fragmentTransaction.replace(utils.getViewId(R.id.content), fragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			finish();
		}
	}

}
