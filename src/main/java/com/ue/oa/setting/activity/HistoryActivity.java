/*
 * Hosts a HistoryFragment in the shared content layout and routes Back through it. The first Back
 * press leaves the fragment's checkbox mode if it is showing, and a later press closes the screen.
 */
package com.ue.oa.setting.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.setting.fragment.HistoryFragment;
import com.ue.oa.util.ResourceUtils;

public class HistoryActivity extends BaseActivity{
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private HistoryFragment historyFragment;
	/**
	 * The fragment is built in the constructor, not in onCreate, so onKeyDown can always reach the
	 * same instance.
	 */
	public HistoryActivity() {
		super();
		historyFragment = new HistoryFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.common_activity_content), utils.getViewId(R.id.content), historyFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is handled, and false is returned for every key even after Back has been acted
		// on.
		if (keyCode== event.KEYCODE_BACK) {
			if (historyFragment.isHaveCheckBox) {
				historyFragment.hideCheckBox();
			}else if (!historyFragment.isHaveCheckBox) {
				HistoryActivity.this.finish();
			}
		}
		return false;
		
	}
	
}
