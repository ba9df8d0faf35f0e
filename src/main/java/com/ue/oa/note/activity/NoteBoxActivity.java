/*
 * Hosts NoteTitleBarFragment and forwards calls and the back key to it. The fragment is created in
 * onCreate, so hideView and setNumText work only after that.
 */
package com.ue.oa.note.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.note.fragment.NoteTitleBarFragment;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class NoteBoxActivity extends BaseActivity {

	private NoteTitleBarFragment fragment;
	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.common_activity_content));
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragment = new NoteTitleBarFragment();
		fragmentTransaction.replace(utils.getViewId(R.id.content), fragment);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides the fragment's check view when it is visible and finishes the activity
		// only on a second press; the method returns false for every key and never calls
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fragment.getCheckViewIsVisible()) {
				fragment.changeVisible();
			} else {
				this.finish();
			}
		}
		return false;
	}

	public void hideView() {
		fragment.changeVisible();
	}

	public void setNumText(List<String> emailIdList, String num, boolean isAll) {
		// Passes the arguments to the fragment unchanged.
		fragment.setNumText(emailIdList, num, isAll);
	}
}
