package com.ue.oa.oa.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

/**
 * 设备锁定页面: shown while the server keeps the device locked; back does not leave it. With
 * IS_CLEAR it also says that the local data was deleted.
 */
public class LockActivity extends BaseActivity {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private static LockActivity lockActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.oa_lock));
		lockActivity = this;
		if (getIntent().getBooleanExtra("IS_CLEAR", false)) {
			TextView tip = (TextView) findViewById(utils.getViewId(R.id.lock_tip));
			tip.setText(utils.getStringId(R.string.tip_device_locked_cleared));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设备解锁: closes the lock screen.
	 */
	public static void exitActivity() {
		if (lockActivity != null) {
			lockActivity.finish();
			lockActivity = null;
		}
	}
}
