/*
 * Shows a new FileRecycleFragment in the shared content layout and changes the back key: back
 * hides the attachment view while it is visible, and closes the activity once it is gone.
 */
package com.ue.oa.setting.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.setting.fragment.FileRecycleFragment;
import com.ue.oa.util.ResourceUtils;

public class FileRecycleActivity extends BaseActivity {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(
				utils.getLayoutId(R.layout.common_activity_content),
				utils.getViewId(R.id.content),
				new FileRecycleFragment());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The attachment view is looked up on every key press, so that id must exist in the
		// fragment's layout.
		View attachmentView = findViewById(utils.getViewId(R.id.attachment));
		if( keyCode==KeyEvent.KEYCODE_BACK ){
			if( attachmentView.getVisibility()== View.GONE ){
				finish();
			}else if( attachmentView.getVisibility()== View.VISIBLE ){
				attachmentView.setVisibility(View.GONE);
			}
		}
		return false;
	}
}
