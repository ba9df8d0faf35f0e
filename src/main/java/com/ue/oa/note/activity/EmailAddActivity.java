/*
 * Collects a nickname, an email address and a password for a new account, then passes them on to
 * the server settings step. The launching intent must carry a "data" Bundle holding "emailName";
 * that same Bundle is filled with the entered values and forwarded to EmailServerActivity.
 */
package com.ue.oa.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.util.ResourceUtils;

import xsf.util.StringHelper;

public class EmailAddActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameText;// 发信昵称
	private EditText mailAddress;// 邮箱地址
	private EditText password;// 服务器密码
	private View back;// 返回键
	private Button next;// 下一步
	private TextView title;// 标题
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private String emailName;
	/**
	 * This is the Bundle received from the intent; the new keys are added to it and it is passed
	 * on, so keys the launcher set carry through to the next step.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.email_add));
		initParam();
		nameText = (EditText) findViewById(utils.getViewId(R.id.nameText));
		mailAddress = (EditText) findViewById(utils.getViewId(R.id.mailAddress));
		password = (EditText) findViewById(utils.getViewId(R.id.password_edit));
		back = findViewById(utils.getViewId(R.id.titlebar_back));
		next = (Button) findViewById(utils.getViewId(R.id.next));
		title = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		title.setText("添加邮箱账号");

		// A known provider label fills in the domain suffix, so "163邮箱" gives "@163.com"; "其他邮箱"
		// gives "@.com", and any other label is put in the field as it is.
		if (StringHelper.isNotNullAndEmpty(emailName)) {
			if ("QQ邮箱".equals(emailName)) {
				mailAddress.setText("@qq.com");
			} else if ("163邮箱".equals(emailName)) {
				mailAddress.setText("@163.com");
			} else if ("Gmail".equals(emailName)) {
				mailAddress.setText("@gmail.com");
			} else if ("126邮箱".equals(emailName)) {
				mailAddress.setText("@126.com");
			} else if ("Outlook".equals(emailName)) {
				mailAddress.setText("@outlook.com");
			} else if ("其他邮箱".equals(emailName)) {
				mailAddress.setText("@.com");
			} else {
				mailAddress.setText(emailName);
			}
		}
		next.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void initParam() {
		bundle = getIntent().getBundleExtra("data");
		// Throws if the intent has no "data" Bundle, because bundle is used without a null check.
		emailName = bundle.getString("emailName");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			this.finish();
		} else if (v.getId() == utils.getViewId(R.id.next)) {
			String name = nameText.getText().toString();
			String email = mailAddress.getText().toString();
			String pwd = password.getText().toString();
			// The checks run in order: address format, then nickname, then password. Only the
			// first one that fails shows a toast, and nothing is forwarded until all three pass.
			if (EmailUtils.isEmail(email)) {
				bundle.putString("nickName", name);
				bundle.putString("emailAddress", email);
				bundle.putString("emailPassword", pwd);
				if (StringHelper.isNotNullAndEmpty(name)) {
					if (StringHelper.isNotNullAndEmpty(pwd)) {
						Intent intent = new Intent();
						intent.putExtra("data", bundle);
						intent.setClass(this, EmailServerActivity.class);
						startActivity(intent);
						// Closing this form after starting the next step means going back from the
						// server screen skips it.
						this.finish();
					} else {
						Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请输入发信昵称", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
