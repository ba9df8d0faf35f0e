/*
 * First step of password recovery: the user enters a login name, a phone number, an image captcha
 * and then an SMS code. codeButton checks the captcha locally and asks WaitingButton to send the
 * SMS; nextButton checks the captcha again, compares the SMS code with waitingButton.getSmsString,
 * and then runs userNameTaskItem on taskQueueExecutor. On success ForgetPwdFinishActivity opens
 * with the user name and id, and when it returns RESULT_OK this screen also finishes. Next can
 * only pass after an SMS has been requested, because the SMS string is null until then.
 */
package com.ue.oa.setting.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.DensityUtils;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.setting.util.PhoneUtils;
import com.ue.oa.setting.util.WaitingButton;
import com.ue.oa.user.entity.LoginUser;
import com.ue.oa.user.service.LoginService;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.ValidateImageView;

import org.json.JSONObject;

import xsf.Result;

public class ForgetPwdActivity extends BaseActivity implements
		View.OnClickListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	private EditText userNameEditText;// 用户名
	private EditText phoneEditText;// 手机号
	private EditText codeEditText;// 验证码
	private EditText phoneCodeView;// 短信验证码
	private Button nextButton;// 下一步按钮
	private Button codeButton;// 获取验证码
	private ValidateImageView codeNumButton;// 点击获取验证码图片

	boolean result;// 判断密码修改的结果
	private WaitingButton waitingButton;// 点击获取短信验证码并计时
	private TaskQueueExecutor taskQueueExecutor;
	private static final int DEFAULT_FONT_SIZE = 20;

	final JSONObject jsonObject = new JSONObject();
	private int font_size = DEFAULT_FONT_SIZE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.oa_forget_password));// 加载标题界面文件
		taskQueueExecutor = TaskQueueExecutor.getInstance();
		TextView titleforgetpwd = (TextView) findViewById(utils
				.getViewId(R.id.titlebar_title));
		titleforgetpwd.setText(utils.getStringId(R.string.title_forget_pwd));// 设置标题头
		findViewById(utils.getViewId(R.id.titlebar_back))
				.setOnClickListener(this);// 返回按钮
		codeButton = (Button) this.findViewById(utils.getViewId(R.id.codeButton));
		codeButton.setOnClickListener(this);
		nextButton = (Button) this.findViewById(utils.getViewId(R.id.nextButton));
		nextButton.setOnClickListener(this);
		waitingButton = new WaitingButton(codeButton);
		userNameEditText = (EditText) this
				.findViewById(utils.getViewId(R.id.userNameEditText));// 找到user
																		// name
																		// EditText
		userNameEditText.requestFocus();
		phoneEditText = (EditText) this
				.findViewById(utils.getViewId(R.id.phoneEditText));
		codeEditText = (EditText) this
				.findViewById(utils.getViewId(R.id.codeEditText));// 找到验证码EditText
		codeNumButton = (ValidateImageView) this
				.findViewById(utils.getViewId(R.id.codeNumButton));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) codeNumButton
				.getLayoutParams();
		// The captcha image is sized to 110 by 50 dp, converted to pixels, before the first image
		// is drawn.
		lp.height = DensityUtils.dip2px(this, 50);
		lp.width = DensityUtils.dip2px(this, 110);
		// The first captcha is drawn at startup; tapping the image draws a new one.
		codeNumButton.getValidataAndSetImage();
		codeNumButton.setOnClickListener(this);
		Paint paint = new Paint();
		paint.setTextSize(DensityUtils.dip2px(null, font_size));
		phoneCodeView = (EditText) this.findViewById(utils
				.getViewId(R.id.phoneCodeView));// 短信验证码
		setUserName();
	}

	/**
	 * Pre-fills the login name from LoginService's stored user and puts the cursor at the end; a
	 * null name gives selection 0.
	 */
	public void setUserName() {
		// 加载上次登录的数据
		LoginService loginService = new LoginService(this);
		LoginUser user = loginService.getUserInfo();
		userNameEditText.setText(user.getLoginName());
		int len = 0;
		if (null != user.getLoginName()) {
			len = user.getLoginName().length();
		}
		userNameEditText.setSelection(len);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == utils.getViewId(R.id.titlebar_back)) {
			finish();
		} else if(view.getId() == utils.getViewId(R.id.codeButton)){
			// The checks run in order and the first failure shows its toast; a phone number that
			// PhoneUtils rejects gets the phone_num_no message.
			if (userNameEditText.getText().toString().isEmpty()) {
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else if (phoneEditText.getText().toString().isEmpty()) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (PhoneUtils.isPhoneNumberValid(phoneEditText.getText().toString())) {
				if (codeEditText.getText().toString().isEmpty()) {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The captcha is compared case-insensitively with codeNumButton.getCode; on a
					// mismatch only the input is cleared, and the image stays the same.
					if (!codeNumButton.getCode().equalsIgnoreCase(
							codeEditText.getText().toString())) {
						codeEditText.setText("");
						Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
					} else if (codeNumButton.getCode().equalsIgnoreCase(
							codeEditText.getText().toString())) {
						waitingButton.doClick(this, phoneEditText.getText()
								.toString());
						// After the SMS request, the phone field's input type is switched to the
						// phone keyboard.
						phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
					}
				}
			} else {
				Toast.makeText(this, utils.getStringId(R.string.phone_num_no),
						Toast.LENGTH_SHORT).show();
			}
		} else if (view.getId() == utils.getViewId(R.id.codeNumButton)) {
			codeNumButton.getValidataAndSetImage();
		} else if (view.getId() == utils.getViewId(R.id.nextButton)) {
			if (userNameEditText.getText().toString().isEmpty()) {
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else if (phoneEditText.getText().toString().isEmpty()) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (PhoneUtils.isPhoneNumberValid(phoneEditText.getText()
					.toString())) {
				if (codeEditText.getText().toString().isEmpty()) {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (!codeNumButton.getCode().equalsIgnoreCase(
							codeEditText.getText().toString())) {
						codeEditText.setText("");
						Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
					} else if (phoneCodeView.getText().toString().isEmpty()) {
						Toast.makeText(this, "短信验证码不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if ((waitingButton.getSmsString() == null)
							|| (phoneCodeView.getText().toString().isEmpty())
							|| (!waitingButton.getSmsString()
									.equalsIgnoreCase(phoneCodeView.getText()
											.toString()))) {
						// The SMS code must equal, ignoring case, the string WaitingButton holds;
						// it is null when no SMS was requested, and that also lands here.
						phoneCodeView.setText("");
						Toast.makeText(this, "短信验证码不正确", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The network call happens in userNameTaskItem.doing, and its update
						// passes the result to authenticateUser.
						taskQueueExecutor.execute(userNameTaskItem);
					}
				}
			} else {
				Toast.makeText(this, utils.getStringId(R.string.phone_num_no),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private TaskItem userNameTaskItem = new TaskItem() {

		@Override
		public void doing() {
			// The name and phone are read from the fields when the task runs, not when next was
			// tapped.
			String logName = userNameEditText.getText().toString();
			String phone = phoneEditText.getText().toString();
			Result result = EzwebClient.authenticateUser(
					ForgetPwdActivity.this, logName, phone, 0, 0);
			setResult(result);
		}

		@Override
		public void update(Result result) {
			authenticateUser(result);

		}
	};

	private void authenticateUser(Result result) {
		// A null result means a server error toast, a false result shows the server's message, and
		// a true one opens the finish screen with USER_NAME and the userId from the result.
		if (result != null) {
			if (result.getResult()) {
				// 跳转新界面
				Intent intent = new Intent(this,
						ForgetPwdFinishActivity.class);
				intent.putExtra("USER_NAME", userNameEditText.getText().toString());
				intent.putExtra("USER_ID", result.getString("userId"));
				startActivityForResult(intent, ForgetPwdFinishActivity.REQUEST_CODE);
			} else {
				Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the finish screen reports RESULT_OK this screen closes too, so back does not return
		// to it; any other result keeps it open.
		if (requestCode == ForgetPwdFinishActivity.REQUEST_CODE
				&& resultCode == RESULT_OK) {
			this.finish();
		}
	}

}
