/*
 * Edits one user profile field chosen by the "item" intent extra: short number, fixed telephone,
 * signature, mobile or any other key passed in. onCreate fills the title, label and hint from the
 * "titlebar", "title" and "hint" extras and pre-fills the current value from the application's
 * UserData. On confirm, onClick validates the text for that key, stores it in the key and value
 * fields and queues submitTaskItem, which sends them with EzwebClient.setUserData. Its result
 * reaches loadData, which copies the text into UserData, writes the short number to the local user
 * table and closes the screen.
 */
package com.ue.oa.setting.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.setting.entity.UserData;
import com.ue.oa.setting.util.PhoneUtils;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.ResourceUtils;

import xsf.Result;
import xsf.Value;
import xsf.util.StringHelper;

public class ChangeDataActivity extends FragmentActivity implements View.OnClickListener {
	private TaskQueueExecutor taskQueueExecutor;
	private UserData user;
	public View sureView;
	public View backView;
	public EditText dataEditText;
	public TextView title;
	public TextView dataTextView;

	private String text;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private String key;
	private String value;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.setting_change_data));
		taskQueueExecutor = TaskQueueExecutor.getInstance();
		backView = findViewById(utils.getViewId(R.id.titlebar_back));
		backView.setOnClickListener(this);

		title = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		String titleStr = this.getIntent().getStringExtra("titlebar");
		title.setText(titleStr);


		sureView = findViewById(utils.getViewId(R.id.action_sure));
		sureView.setOnClickListener(this);

		dataTextView = (TextView) findViewById(utils.getViewId(R.id.dataTextView));
		dataTextView.setText(getIntent().getStringExtra("title"));
		user = ((OAApplication)getApplication()).getUserData();
		dataEditText = (EditText) findViewById(utils.getViewId(R.id.dataEditText));
		dataEditText.setHint(this.getIntent().getStringExtra("hint"));

		String item = getIntent().getStringExtra("item");

		// The length filter and pre-fill only happen when the stored value is non-empty, so a user
		// with no short number (or no mobile) yet gets no 10- or 11-character limit. Setting the
		// selection to the text length puts the cursor after the pre-filled value.
		if ("shortNumber".equals(item) && StringHelper.isNotNullAndEmpty(user.getShortNum())) {
			dataEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
			dataEditText.setText(user.getShortNum());
			Editable ed = dataEditText.getText();
			dataEditText.setSelection(ed.length());
		} else if ("fixed_telephone".equals(item) && StringHelper.isNotNullAndEmpty(user.getFixedPhone())) {
			dataEditText.setText(user.getFixedPhone());
			Editable ed = dataEditText.getText();
			dataEditText.setSelection(ed.length());
		} else if ("signature".equals(item) && StringHelper.isNotNullAndEmpty(user.getSignature())) {
			dataEditText.setHint("请输入" + dataTextView.getText() + "，方便与他人沟通");
			dataEditText.setText(user.getSignature());
			Editable ed = dataEditText.getText();
			dataEditText.setSelection(ed.length());
		} else if ("mobile".equals(item) && StringHelper.isNotNullAndEmpty(user.getPhone())) {
			//修改手机号码时限制11位
			dataEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
			dataEditText.setText(user.getPhone());
			Editable ed = dataEditText.getText();
			dataEditText.setSelection(ed.length());
		}


	}

	/**
	 * Reads the key and value fields set by onClick, so they must be assigned before execute is
	 * called. doing passes the server Result to setResult, and update hands a Result to loadData.
	 */
	private TaskItem submitTaskItem = new TaskItem() {
		@Override
		public void doing() {
			Result result = EzwebClient.setUserData(ChangeDataActivity.this, value, key);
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
		} else if (view.getId() == utils.getViewId(R.id.action_sure)) {
			key = this.getIntent().getStringExtra("item");
			text = dataEditText.getText().toString();
			// An empty field skips format checks and is submitted as an empty string, which is how
			// a short number, fixed phone or signature gets cleared. Non-empty text for
			// shortNumber, fixed_telephone or mobile must pass the matching PhoneUtils check,
			// otherwise a format toast is shown and nothing is sent; any other key is sent
			// unchecked.
			if (dataEditText.getText().toString().isEmpty()) {//短号，座机，签名为空均向后台发送空字符串
				value = text;
				taskQueueExecutor.execute(submitTaskItem);
			} else if (StringHelper.isNotNullAndEmpty(text)){
				if ("shortNumber".equals(key)) {
					if (PhoneUtils.isShortNumber(dataEditText.getText().toString())) {
						value = text;
						taskQueueExecutor.execute(submitTaskItem);
					} else {
						Toast.makeText(this, "短号格式不正确", Toast.LENGTH_SHORT).show();
					}
				} else if ("fixed_telephone".equals(key)) {
					if (PhoneUtils.isFixedTelephoneValid(dataEditText.getText().toString())) {
						value = text;
						taskQueueExecutor.execute(submitTaskItem);
					} else {
						Toast.makeText(this, "号码格式不正确", Toast.LENGTH_SHORT).show();
					}
				} else if ("mobile".equals(key)) {
					String mobile = dataEditText.getText().toString();
					if (PhoneUtils.isPhoneNumberValid(mobile)) {
						value = text;
						taskQueueExecutor.execute(submitTaskItem);
					} else {
						Toast.makeText(this, "号码格式不正确", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					value = text;
					taskQueueExecutor.execute(submitTaskItem);
				}
			}
		} else if (view.getId() == utils.getViewId(R.id.dataEditText)) {
			getWindow().setSoftInputMode(7);
		}
	}

    private void saveChange(User user) {
        UserDAO dao = new UserDAO(this);
        dao.updateShortNumber(user);
    }
    /**
     * A null or unsuccessful result shows the failure toast and keeps the screen open, so the user
     * can retry. On success the changed field in the shared UserData is set from text. Then a
     * fresh User holding only the id and short number is written through
     * UserDAO.updateShortNumber, whichever item was edited.
     */
    public void loadData(Result result){
		if (result != null && result.getResult()) {
			String item = this.getIntent().getStringExtra("item");
			if ("shortNumber".equals(item)) {
				user.setShortNum(text);
			} else if ("fixed_telephone".equals(item)) {
				user.setFixedPhone(text);
			} else if ("signature".equals(item)) {
				user.setSignature(text);
			} else if ("mobile".equals(item)) {
				user.setPhone(text);
			}
			User u = new User();
			u.setId(Value.getLong(user.getUserId()));
		    u.setShortNumber(user.getShortNum());
		    saveChange(u);
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
		}
	}

}
