/*
 * Changes the login password. The finish button checks the three fields and, when they pass,
 * queues submitTaskItem, which sends the old and new passwords through EzwebClient.changePassword
 * and hands the Result to loadData. The minimum new-password length is 6, or 8 when
 * Feature.FEATURE_PASSWORD_LENGTH_8 is set, and the 17-character input filter gives the upper
 * bound.
 */
package com.ue.oa.setting.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.widget.SearchEditText;

import xsf.Result;

public class ChangePasswordActivity extends FragmentActivity {
	private EditText oldPasswordEditText;
	private EditText newPasswordEditText;
	private EditText repeatPasswordEditText;
	private TaskQueueExecutor taskQueueExecutor;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	boolean result;
	/**
	 * Minimum new-password length; onCreate raises it to 8 under the feature flag, and the hint
	 * and the length toast reuse it.
	 */
	private int passwordLength = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.setting_change_password));
		taskQueueExecutor = TaskQueueExecutor.getInstance();
		View backButton = findViewById(utils.getViewId(R.id.titlebar_back));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView textView = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		textView.setText(utils.getStringId(R.string.title_change_password));

		oldPasswordEditText = (EditText) findViewById(utils.getViewId(R.id.oldPasswordEditText));
		oldPasswordEditText.requestFocus();
		oldPasswordEditText.setFocusable(true);

		newPasswordEditText = (EditText) findViewById(utils.getViewId(R.id.newPasswordEditText));
		if (Feature.FEATURE_PASSWORD_LENGTH_8) {
			passwordLength = 8;
			newPasswordEditText.setHint("请输入"+passwordLength+"-17位密码");
		}
		repeatPasswordEditText = (EditText) findViewById(utils.getViewId(R.id.repeatPasswordEditText));

		SearchEditText searchEditText = new SearchEditText(newPasswordEditText, this);
		newPasswordEditText.addTextChangedListener(searchEditText);
		Button finishButton = (Button) findViewById(utils.getViewId(R.id.finish));

		newPasswordEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(17)});
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order: old password empty, new password empty, then match and
				// length. Example with minimum 6: new and repeat both "abc12" give the length
				// toast, while "abc123" and "abc124" give the mismatch toast. An empty repeat
				// field also falls to the mismatch toast.
				if (oldPasswordEditText.getText().toString().isEmpty()) {
					Toast.makeText(ChangePasswordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
				} else if (newPasswordEditText.getText().toString().isEmpty()) {
					Toast.makeText(ChangePasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				} else if (newPasswordEditText.getText().toString().equals(repeatPasswordEditText.getText().toString())
						&& newPasswordEditText.getText().toString().length() >= passwordLength) {
					taskQueueExecutor.execute(submitTaskItem);

				} else if (newPasswordEditText.getText().toString().equals(repeatPasswordEditText.getText().toString())
						&& !newPasswordEditText.getText().toString().isEmpty()) {
					if (newPasswordEditText.getText().toString().length() < passwordLength) {
						Toast.makeText(ChangePasswordActivity.this, "密码要求"+passwordLength+"~17位之间", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ChangePasswordActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	private TaskItem submitTaskItem = new TaskItem() {
		@Override
		public void doing() {
			// Reads the edit fields when the task runs, so the text sent is what the fields hold
			// at that moment, not a copy taken at click time.
			Result result = EzwebClient.changePassword(ChangePasswordActivity.this,
					oldPasswordEditText.getText().toString(), newPasswordEditText.getText().toString());
			setResult(result);
		}

		@Override
		public void update(Result result) {
			loadData(result);
		}
	};

	/**
	 * Every null or unsuccessful result is reported as a wrong old password, since no other
	 * failure reason is read from the Result.
	 */
	public void loadData(Result result) {
		if (result != null && result.getResult()) {
			finish();
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "旧密码错误", Toast.LENGTH_SHORT).show();
		}
	}
}
