/*
 * Changes the user's mobile number in three steps. The code button checks the password and number
 * and starts WaitingButton with that number. The finish button compares the typed code with
 * WaitingButton.getSmsString and queues submitTaskItem, and loadData applies the result. The
 * codePhone field links the steps, since a code is only accepted for the number it was requested
 * for. On success the new number goes into the shared UserData and the local user table.
 */
package com.ue.oa.setting.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.setting.entity.UserData;
import com.ue.oa.setting.util.PhoneUtils;
import com.ue.oa.setting.util.WaitingButton;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.util.ResourceUtils;

import xsf.Result;

public class ChangePhoneActivity extends FragmentActivity implements View.OnClickListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private EditText phoneEditText;
	private EditText phoneCodeEditText;
	private EditText passwordEditText;
	private TaskQueueExecutor taskQueueExecutor;
	private Button phoneCodeButton;
	private Button finishButton;
	private WaitingButton waitingButton;
	private View backButton;
	private UserDAO dao;
	/**
	 * Number the verification code was requested for. It stays null until the code button passes
	 * validation and is compared with the phone field on submit.
	 */
	private String codePhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.setting_change_phone));
		taskQueueExecutor = TaskQueueExecutor.getInstance();
		dao = new UserDAO(this);
		backButton = findViewById(utils.getViewId(R.id.titlebar_back));
		backButton.setOnClickListener(this);
		TextView textView = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		textView.setText(utils.getStringId(R.string.title_change_phone));
		finishButton = (Button) findViewById(utils.getViewId(R.id.finish));
		finishButton.setOnClickListener(this);
		phoneCodeButton = (Button) findViewById(utils.getViewId(R.id.phoneCodeButton));
		phoneCodeButton.setOnClickListener(this);

		// WaitingButton wraps the code button and later supplies the code string checked on
		// submit.
		waitingButton = new WaitingButton(phoneCodeButton);
		phoneCodeEditText = (EditText) findViewById(utils.getViewId(R.id.phoneCodeEditText));
		phoneEditText = (EditText) findViewById(utils.getViewId(R.id.phoneEditText));
		passwordEditText = (EditText) findViewById(utils.getViewId(R.id.passwordEditText));
		passwordEditText.setFocusable(true);

		passwordEditText.requestFocus();

	}

	private TaskItem submitTaskItem = new TaskItem() {
		@Override
		public void doing() {
			Result result = EzwebClient.changePhone(ChangePhoneActivity.this, passwordEditText.getText().toString(),
					phoneEditText.getText().toString());

			setResult(result);
		}

		@Override
		public void update(Result result) {
			loadData(result);
		}
	};

	@Override
	public void onClick(View view) {
		if (view.getId() == utils.getViewId(R.id.titlebar_back)) {
			finish();
		} else if (view.getId() == utils.getViewId(R.id.finish)) {
			if (passwordEditText.getText().toString().isEmpty()) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (phoneEditText.getText().toString().isEmpty()) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (PhoneUtils.isPhoneNumberValid(phoneEditText.getText().toString())) {
				// The code is compared ignoring case, and the phone field must still equal
				// codePhone. Example: request a code for one number, edit the field to another and
				// enter the right code, and the incorrect-code toast appears. A null code string
				// gives the same toast unless the code field is empty.
				String sms = waitingButton.getSmsString();
				if (sms != null && !phoneCodeEditText.getText().toString().isEmpty() && sms.equalsIgnoreCase(phoneCodeEditText.getText().toString())
						&& phoneEditText.getText().toString().equals(codePhone)) {
					taskQueueExecutor.execute(submitTaskItem);
				} else if (phoneCodeEditText.getText().toString().isEmpty()) {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, utils.getStringId(R.string.phone_num_no), Toast.LENGTH_SHORT).show();
			}

		} else if (view.getId() == utils.getViewId(R.id.phoneCodeButton)) {
			// The same password and number checks as submit run before a code is requested, so no
			// code is asked for an empty or invalid number.
			if (passwordEditText.getText().toString().isEmpty()) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (phoneEditText.getText().toString().isEmpty()) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (PhoneUtils.isPhoneNumberValid(phoneEditText.getText().toString())) {
				codePhone = phoneEditText.getText().toString();
				waitingButton.doClick(this, codePhone);
				// Switches the number field to phone input type after the request. The field stays
				// editable, which is why submit re-checks it against codePhone.
				phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);

			} else {
				Toast.makeText(this, utils.getStringId(R.string.phone_num_no), Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * The in-memory UserData and the database row keyed by ASFApplication.USER_ID are only updated
	 * when the application holds UserData. Any null or failed Result is shown as a wrong password.
	 */
	public void loadData(Result result) {

		UserData user = ((OAApplication) this.getApplication()).getUserData();
		if (result != null && result.getResult()) {
			if (user != null) {
				user.setPhone(phoneEditText.getText().toString());
				dao.updateMobileById(phoneEditText.getText().toString(), ASFApplication.USER_ID);
			}
			finish();
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "密码输入有误", Toast.LENGTH_SHORT).show();
		}
	}
}
