/*
 * Hosts a MyFocusFragment in the shared content layout and routes Back through it. The first Back
 * press leaves the fragment's checkbox mode when it is on, and a later press finishes the
 * activity.
 */
package com.ue.oa.setting.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.setting.fragment.MyFocusFragment;
import com.ue.oa.util.ResourceUtils;

public class MyFocusActivity extends BaseActivity{
	private static ResourceUtils utils=ResourceUtils.getInstance();	
	private MyFocusFragment myFocusFragment;
	
	/**
	 * The fragment is built in the constructor so onCreate and onKeyDown share one instance.
	 */
	public MyFocusActivity() {
		super();
		myFocusFragment = new MyFocusFragment();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.common_activity_content), utils.getViewId(R.id.content), myFocusFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is acted on, and false is returned for every key, including after this screen
		// has handled Back itself.
		if (keyCode== event.KEYCODE_BACK) {
			if (myFocusFragment.isHaveCheckBox) {
				myFocusFragment.hideCheckBox();

					
			}else if (!myFocusFragment.isHaveCheckBox) {
				MyFocusActivity.this.finish();
			}
		}
		return false;
		
	}
	
}
