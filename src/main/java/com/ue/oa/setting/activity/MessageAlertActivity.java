/*
 * Alert settings screen with four toggles: all alerts, sound, vibration and night mode. Each is
 * mirrored in static ASFApplication fields and saved on the server through EzwebClient.setRemind.
 * onCreate binds ToggleButton views on SDK levels above 19 and Switch views otherwise, then seeds
 * them from ASFApplication unless Feature.TEST is set. onCheckedChanged maps the toggled view to a
 * key and a "true"/"false" value and queues a task from createSetRemind. On success that task
 * copies the changed setting into ASFApplication; on failure it flips the toggle back. The flags
 * isFirst and isHaveChangedable keep setChecked calls made by the code from sending requests.
 */
package com.ue.oa.setting.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.util.ResourceUtils;

import org.json.JSONObject;

import xsf.Result;

@SuppressLint("NewApi")
public class MessageAlertActivity extends FragmentActivity implements
		CompoundButton.OnCheckedChangeListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private CompoundButton openAlertSwitch, voiceSwitch, shakeSwitch,
			nightModeSwitch, buttonView;
	private String key, value;
	final JSONObject jsonObject = new JSONObject();
	/**
	 * isFirst stays true until the toggles have been seeded. isHaveChangedable is cleared for one
	 * callback so that a revert after a failure is not sent.
	 */
	private boolean isFirst = true, isHaveChangedable = false;
	private boolean isChecked;
	private TaskQueueExecutor taskQueueExecutor = TaskQueueExecutor
			.getInstance();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.setting_alert));
		View backAlert = findViewById(utils.getViewId(R.id.titlebar_back));
		backAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageAlertActivity.this.finish();
			}
		});
		final TextView textView = (TextView) findViewById(utils
				.getViewId(R.id.titlebar_title));
		textView.setText(utils.getStringId(R.string.title_alert));

		// 判断系统版本
		if (android.os.Build.VERSION.SDK_INT > 19) {
			openAlertSwitch = (ToggleButton) findViewById(utils.getViewId(R.id.openAlertSwitchToggle));
			openAlertSwitch.setOnCheckedChangeListener(this);
			voiceSwitch = (ToggleButton) findViewById(utils
					.getViewId(R.id.voiceSwitchToggle));
			voiceSwitch.setOnCheckedChangeListener(this);

			shakeSwitch = (ToggleButton) findViewById(utils
					.getViewId(R.id.shakeSwitchToggle));
			shakeSwitch.setOnCheckedChangeListener(this);
			nightModeSwitch = (ToggleButton) findViewById(utils
					.getViewId(R.id.nightModeSwitchToggle));
			nightModeSwitch.setOnCheckedChangeListener(this);
			if (Feature.TEST) {
				Toast.makeText(this, "无法获取数据！", Toast.LENGTH_SHORT).show();
			} else {
				// The listener is already attached, so these setChecked calls do fire
				// onCheckedChanged. While isFirst is still true, neither branch there runs.
				openAlertSwitch.setChecked(ASFApplication.IS_REMIND);
				// A REMIND_SOUND_ID of -1 shows sound as off; any other value shows it as on.
				if (ASFApplication.REMIND_SOUND_ID == -1) {
					voiceSwitch.setChecked(false);
				} else {
					voiceSwitch.setChecked(true);
				}
				shakeSwitch.setChecked(ASFApplication.IS_VIBRATE_REMIND);
				nightModeSwitch.setChecked(ASFApplication.IS_NIGHT_REMIND);
				// Only from here on does a user tap reach the request branch of onCheckedChanged.
				// Under Feature.TEST these flags are never set, so taps send nothing.
				isFirst = false;
				isHaveChangedable = true;
			}
		} else {
			openAlertSwitch = (Switch) findViewById(utils
					.getViewId(R.id.openAlertSwitch));
			openAlertSwitch.setOnCheckedChangeListener(this);
			voiceSwitch = (Switch) findViewById(utils
					.getViewId(R.id.voiceSwitch));
			voiceSwitch.setOnCheckedChangeListener(this);

			shakeSwitch = (Switch) findViewById(utils
					.getViewId(R.id.shakeSwitch));
			shakeSwitch.setOnCheckedChangeListener(this);
			nightModeSwitch = (Switch) findViewById(utils
					.getViewId(R.id.nightModeSwitch));
			nightModeSwitch.setOnCheckedChangeListener(this);
			if (Feature.TEST) {
				Toast.makeText(this, "无法获取数据！", Toast.LENGTH_SHORT).show();
			} else {
				openAlertSwitch.setChecked(ASFApplication.IS_REMIND);
				if (ASFApplication.REMIND_SOUND_ID == -1) {
					voiceSwitch.setChecked(false);
				} else {
					voiceSwitch.setChecked(true);
				}
				shakeSwitch.setChecked(ASFApplication.IS_VIBRATE_REMIND);
				nightModeSwitch.setChecked(ASFApplication.IS_NIGHT_REMIND);
				isFirst = false;
				isHaveChangedable = true;
			}
		}
		openAlertSwitch.setVisibility(View.VISIBLE);
		voiceSwitch.setVisibility(View.VISIBLE);
		shakeSwitch.setVisibility(View.VISIBLE);
		nightModeSwitch.setVisibility(View.VISIBLE);

	}

	@SuppressLint("NewApi")
	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			boolean isChecked) {
		this.buttonView = buttonView;
		// This branch consumes one callback without a request. It is the one fired by the revert
		// in the failure path of update().
		if (!isHaveChangedable && !isFirst) {
			isHaveChangedable = true;
		} else if (isHaveChangedable && !isFirst) {
			if (Feature.TEST) {
				Toast.makeText(MessageAlertActivity.this, "无法获取数据！",
						Toast.LENGTH_SHORT).show();
			} else {
				// key, value, isChecked and buttonView are handed to each new setRemind task, so
				// every request keeps the values of its own toggle.
				this.isChecked = isChecked;
				if (isChecked) {
					value = "true";
				} else {
					value = "false";
				}
				// The key is chosen by view id. For example, turning voiceSwitchToggle off gives
				// key "voice" and value "false". If no id matches, key keeps its previous value.
				if (buttonView.getId() == utils.getViewId(R.id.openAlertSwitch)
						|| buttonView.getId() == utils
								.getViewId(R.id.openAlertSwitchToggle)) {
					key = "allNewsRemind";
				} else if (buttonView.getId() == utils
						.getViewId(R.id.nightModeSwitch)
						|| buttonView.getId() == utils
								.getViewId(R.id.nightModeSwitchToggle)) {
					key = "nightMode";
				} else if (buttonView.getId() == utils
						.getViewId(R.id.voiceSwitch)
						|| buttonView.getId() == utils
								.getViewId(R.id.voiceSwitchToggle)) {
					key = "voice";
				} else if (buttonView.getId() == utils
						.getViewId(R.id.shakeSwitch)
						|| buttonView.getId() == utils
								.getViewId(R.id.shakeSwitchToggle)) {
					key = "vibrate";
				}
				taskQueueExecutor.execute(createSetRemind(buttonView, isChecked, key, value));
			}

		}

	}

	/**
	 * Builds a task bound to one toggle's view, state, key and value. The update() callback
	 * therefore reverts the right button even if other taps have changed the fields meanwhile.
	 */
	private TaskItem createSetRemind(final CompoundButton buttonView,
			final boolean isChecked, final String key, final String value) {
		return new TaskItem() {

		@Override
		public void update(Result result) {
			if (result != null && result.getResult() == true) {
				Toast.makeText(MessageAlertActivity.this, "设置成功！",
						Toast.LENGTH_SHORT).show();
				// The else-if chain updates only the first ASFApplication field that differs from
				// its toggle. Because each request changes one toggle, that is normally the one
				// just saved. It compares against the live switch states, not the task's own
				// isChecked.
				if (ASFApplication.IS_REMIND != openAlertSwitch.isChecked()) {
					ASFApplication.IS_REMIND = openAlertSwitch.isChecked();
				} else if (ASFApplication.REMIND_SOUND_ID == -1
						&& voiceSwitch.isChecked()) {
					// Turning sound on stores 1 as the sound id, and turning it off stores -1,
					// matching the -1 test used when seeding.
					ASFApplication.REMIND_SOUND_ID = 1;
				} else if (ASFApplication.REMIND_SOUND_ID >= 0
						&& !voiceSwitch.isChecked()) {
					ASFApplication.REMIND_SOUND_ID = -1;
				} else if (ASFApplication.IS_VIBRATE_REMIND != shakeSwitch
						.isChecked()) {
					ASFApplication.IS_VIBRATE_REMIND = shakeSwitch.isChecked();
				} else if (ASFApplication.IS_NIGHT_REMIND != nightModeSwitch
						.isChecked()) {
					ASFApplication.IS_NIGHT_REMIND = nightModeSwitch
							.isChecked();
				}
			} else {
				// Clearing the flag first makes the setChecked revert below land in the first
				// branch of onCheckedChanged. The toggle snaps back without sending a second
				// request.
				isHaveChangedable = false;
				buttonView.setChecked(isChecked ? false : true);
				Toast.makeText(MessageAlertActivity.this, "设置失败！",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void doing() {
			Result result = EzwebClient.setRemind(MessageAlertActivity.this,
					value, key);
			this.setResult(result);
		}
	};
	}
}
