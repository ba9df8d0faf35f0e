/*
 * Hosts DraftFragment in the common content layout and closes itself when the back key is pressed.
 */
package com.ue.oa.oa.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.oa.fragment.DraftFragment;
import com.ue.oa.util.ResourceUtils;

public class DraftActivity extends BaseActivity {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(utils.getLayoutId(R.layout.common_activity_content));

		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager .beginTransaction();
		DraftFragment draftFragment = new DraftFragment();
		// A new DraftFragment is created on each onCreate and replaces whatever sits in the
		// content container.
		fragmentTransaction.replace(utils.getViewId(R.id.content), draftFragment);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; super.onKeyDown is never called, and false is returned for
		// every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
		}
		return false;
	}
}
