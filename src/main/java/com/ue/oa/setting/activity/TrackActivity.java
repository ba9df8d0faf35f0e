/*
 * Shows a TrackFragment in the shared content layout and uses Back to hide its attachment view
 * first. Back only closes the screen once that view is gone.
 */
package com.ue.oa.setting.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.setting.fragment.TrackFragment;
import com.ue.oa.util.ResourceUtils;

public class TrackActivity extends BaseActivity {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(utils.getLayoutId(R.layout.common_activity_content), utils.getViewId(R.id.content),
				new TrackFragment());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The attachment view is looked up on every key press; this depends on the fragment's
		// layout supplying that id.
		View attachment = this.findViewById(utils.getViewId(R.id.attachment));
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If the view is INVISIBLE, neither branch runs, so Back does nothing; false is
			// returned for every key.
			if (attachment.getVisibility() == View.GONE) {
				this.finish();
			} else if (attachment.getVisibility() == View.VISIBLE) {
				attachment.setVisibility(View.GONE);

			}
		}
		return false;
	}

}
