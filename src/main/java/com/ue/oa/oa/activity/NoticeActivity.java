/*
 * Shows a NoticeFragment whose arguments carry the TYPE string from the intent. Back first leaves
 * the fragment's checkbox edit mode and closes the activity only when no checkboxes are shown.
 */
package com.ue.oa.oa.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.oa.fragment.NoticeFragment;
import com.ue.oa.util.ResourceUtils;

/**
 * 通知和公告Activity
 *
 */
public class NoticeActivity extends BaseActivity {
	
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private NoticeFragment fragment;
	private String type; // 类型参数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type is filled from the intent before the argument bundle is built, and it is null if
		// the intent has no TYPE.
		initParameters();
		fragment = new NoticeFragment();
		Bundle bundle = new Bundle(); // 传递参数
		bundle.putString("TYPE", type);
		fragment.setArguments(bundle);
		setContentView(utils.getLayoutId(R.layout.common_activity_content),
				utils.getViewId(R.id.content), fragment);
	}
	
	/**
	 * Returns false for every key without calling super; Back either hides the checkboxes or
	 * finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 编辑状态返回时退出编辑状态
			if (fragment.isHaveCheckBox) {
				fragment.hideCheckBox();
			} else if (!fragment.isHaveCheckBox) {
				// 非编辑状态下退出Activity
				finish();
			}
		}
		return false;
	}
	
	private void initParameters() {
		type = getIntent().getStringExtra("TYPE");
	}

}
