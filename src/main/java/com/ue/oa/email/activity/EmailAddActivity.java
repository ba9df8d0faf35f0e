/*
 * Collects a sender name, email address and password for a new account and passes them on to the
 * server setup screen. The address field is prefilled with a domain suffix chosen by the mailId
 * extra. Checks run in order (address format, then name, then password), and only the first one
 * that fails shows a toast. When the server screen returns RESULT_OK, that result is passed back
 * and this screen closes.
 */
package com.ue.oa.email.activity;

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

public class EmailAddActivity extends BaseActivity implements View.OnClickListener{
	
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private EditText nameText,mailAddress,password;
	private View back;
	private Button next;
	private Intent intent;
	private int mailNameId;
	private TextView title;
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
		//设置当前界面的title
		title = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		title.setText("添加邮箱账号");
		// Each known mailId prefills its own suffix. Any other id, including the default 800008
		// from initParam, falls to the last branch's generic suffix.
		if(mailNameId == 800001){
			mailAddress.setText("@mail.example");
		}else if(mailNameId == 800002){
			mailAddress.setText("@qq.com");
		}else if(mailNameId == 800004){
			mailAddress.setText("@163.com");
		}else if(mailNameId == 800006){
			mailAddress.setText("@gmail.com");
		}else if(mailNameId == 800005){
			mailAddress.setText("@126.com");
		}else if(mailNameId == 800007){
			mailAddress.setText("@outlook.com");
		}else if(mailNameId == 800003){
			mailAddress.setText("@company.com");
		}else{
			mailAddress.setText("@.com");
		}
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		
	}
	private void initParam(){
		intent = getIntent();
		//默认为其他服务器
		mailNameId = intent.getIntExtra("mailId", 800008);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == utils.getViewId(R.id.titlebar_back)){
			finish();
		}else if(v.getId() == utils.getViewId(R.id.next)){
			String name = nameText.getText().toString();  //获取名字
			String email = mailAddress.getText().toString();  //获取邮箱地址
			String pwd = password.getText().toString();
			if(EmailUtils.isEmail(email)){ //邮箱格式正确
				if(StringHelper.isNotNullAndEmpty(name)){ //如果名字不为空
					if(StringHelper.isNotNullAndEmpty(pwd)){
						// The extras are added to this screen's own launch intent, so anything it
						// was started with, such as mailId, also reaches EmailServerActivity.
						intent.putExtra("nickName", name);
						intent.putExtra("emailAddress", email);
						intent.putExtra("emailPassword", pwd);
						intent.setClass(this, EmailServerActivity.class);
						startActivityForResult(intent, 0);
					}else{
						Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "请输入发信昵称", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only success is passed back. Any other result leaves this screen open for another try.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
}
