/*
 * Final step of a forgotten-password flow: the user types a new password twice, and the input is
 * checked on the screen before a queued task resets it on the server. The finish button runs the
 * checks, reads USER_ID from the launching Intent and hands submitTaskItem to TaskQueueExecutor.
 * doing() sends the current text and USER_ID through EzwebClient.resetPassword. update() passes
 * the Result to loadData, which either finishes with RESULT_OK or stays open for another try.
 * USER_ID must be assigned before the task is queued, and the click handler does this just before
 * execute.
 */
package com.ue.oa.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.widget.SearchEditText;

import xsf.Result;
import xsf.util.StringHelper;

public class ForgetPwdFinishActivity extends BaseActivity {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private TaskQueueExecutor taskQueueExecutor;
	public static int REQUEST_CODE=10001;
	/**
	 * Minimum accepted length: 6 by default, raised to 8 when Feature.FEATURE_PASSWORD_LENGTH_8 is
	 * on. The upper bound of 17 comes from the input filter below.
	 */
	private int passwordLength = 6;

	private EditText newPasswordEditText, repeatPasswordEditText;
	private String USER_ID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(utils.getLayoutId(R.layout.oa_forget_password_finish));

		taskQueueExecutor = TaskQueueExecutor.getInstance();
		TextView titleforgetpwd = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		titleforgetpwd.setText(utils.getStringId(R.string.title_forget_pwd));
		findViewById(utils.getViewId(R.id.titlebar_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back also reports RESULT_OK, the same code a successful reset returns from
				// loadData.
				setResult(RESULT_OK);
				finish();
			}
		});

		newPasswordEditText = (EditText) findViewById(utils.getViewId(R.id.newPasswordEditText));
		// The filter stops typing past 17 characters, so the submit check only tests the lower
		// bound; the repeat field gets no such filter.
		newPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
		newPasswordEditText.setFocusable(true);
		newPasswordEditText.requestFocus();
		repeatPasswordEditText = (EditText) findViewById(utils.getViewId(R.id.repeatPasswordEditText));
		if(Feature.FEATURE_PASSWORD_LENGTH_8){
			passwordLength = 8;
			newPasswordEditText.setHint("请输入"+passwordLength+"-17位密码");
		}
		SearchEditText newPasswordSearchEditText = new SearchEditText(newPasswordEditText, this);
		newPasswordEditText.addTextChangedListener(newPasswordSearchEditText);

		Button finishButton = (Button) findViewById(utils.getViewId(R.id.finish));
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: new empty, repeat empty, new too short, then match.
				// For example, with the 8-character minimum, "abc1234" (7 characters) gets the
				// length toast even if the repeat field matches it.
				if (StringHelper.isNullOrEmpty(newPasswordEditText.getText().toString())) {
					Toast.makeText(ForgetPwdFinishActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				} else if (StringHelper.isNullOrEmpty(repeatPasswordEditText.getText().toString())) {
					Toast.makeText(ForgetPwdFinishActivity.this, "请输入重复密码", Toast.LENGTH_SHORT).show();
				} else if (newPasswordEditText.getText().toString().length() < passwordLength) {
					Toast.makeText(ForgetPwdFinishActivity.this, "密码要求" + passwordLength + "~17位之间", Toast.LENGTH_SHORT).show();
				} else if (newPasswordEditText.getText().toString().equals(repeatPasswordEditText.getText().toString())) {
					Intent intent = getIntent();
					// The user id is read only at submit time, from the extra "USER_ID" on the
					// Intent that started this screen.
					USER_ID = intent.getStringExtra("USER_ID");
					taskQueueExecutor.execute(submitTaskItem);
				} else if (!newPasswordEditText.getText().toString().equals(repeatPasswordEditText.getText().toString())) {
					Toast.makeText(ForgetPwdFinishActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The password is read from the field when doing() runs, not when the button was pressed.
	 */
	private TaskItem submitTaskItem = new TaskItem() {
		@Override
		public void update(Result result) {
			loadData(result);
		}
		@Override
		public void doing() {
			Result result = EzwebClient.resetPassword(ForgetPwdFinishActivity.this, newPasswordEditText.getText().toString(), USER_ID);
			this.setResult(result);
		}
	};

	/**
	 * A null Result counts as failure. On failure the screen stays open with its fields intact, so
	 * the user can submit again.
	 */
	public void loadData(Result result) {
		if (result != null && result.getResult()) {
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			this.finish();
		} else {
			Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
		}
	}
	
}
