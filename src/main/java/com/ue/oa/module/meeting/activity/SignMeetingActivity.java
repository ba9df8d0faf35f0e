/*
 * Hosts the meeting sign-in tab screen: on creation it passes the shared content layout, its
 * container id and a SignMeetingTabFragment to BaseActivity's three-argument setContentView.
 */
package com.ue.oa.module.meeting.activity;

import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.module.meeting.fragment.SignMeetingTabFragment;
import com.ue.oa.util.ResourceUtils;

public class SignMeetingActivity extends BaseActivity {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Created along with the activity, so each activity instance has its own tab fragment.
	 */
	private SignMeetingTabFragment fragment = new SignMeetingTabFragment();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.common_activity_content), utils.getViewId(R.id.content), fragment);
	}
}
