/*
 * Shows one email account's settings screen and routes its actions. The account is loaded by the
 * ACCOUNT_ID extra, and its address and nickname are shown. The nickname and signature rows open
 * ChangeAccountActivity with the extras it expects, the server row opens EmailServerActivity with
 * a bundle, and delete removes the account after confirmation. The account is loaded again on
 * every resume, so values edited in ChangeAccountActivity show on return.
 */
package com.ue.oa.email.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.entity.Email;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.email.entity.EmailAttachment;
import com.ue.oa.util.FileHelperEx;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import xsf.util.StringHelper;

public class EmailAccountActivity extends BaseActivity implements
		View.OnClickListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private TextView title, nickName;
	private EmailDAO dao;
	private EmailAccount account;
	private long accountId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = new EmailDAO(this);
		setContentView(utils.getLayoutId(R.layout.email_account_setting));
		initParameters();
		initView();
		initData();
		initClick();
	}

	private void initParameters() {
		// A missing extra gives id 0, which then goes to selectById like any other id.
		accountId = getIntent().getLongExtra("ACCOUNT_ID", 0);
	}

	private void initData() {
		account = dao.selectById(accountId);
		if (account != null) {
			title.setText(account.getAccount());
			nickName.setText(account.getNickName());
		}
	}

	private void initView() {
		title = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		nickName = (TextView) findViewById(utils.getViewId(R.id.nickName));
	}

	private void initClick() {
		findViewById(utils.getViewId(R.id.titlebar_back))
				.setOnClickListener(this);
		findViewById(utils.getViewId(R.id.change_autograph))
				.setOnClickListener(this);
		findViewById(utils.getViewId(R.id.change_nickname))
				.setOnClickListener(this);
		findViewById(utils.getViewId(R.id.change_server))
				.setOnClickListener(this);
		findViewById(utils.getViewId(R.id.delete_account))
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			finish();
		} else if (account == null && v.getId() != utils.getViewId(R.id.delete_account)) {
			return;
		} else if (v.getId() == utils.getViewId(R.id.change_nickname)) {
			intent.putExtra("titlebar", "修改昵称");
			intent.putExtra("title", "昵称");
			intent.putExtra("item", "nick_name");
			intent.putExtra("data", account.getNickName());
			intent.putExtra("hint", "请输入昵称");
			// The id is sent as a string because ChangeAccountActivity reads ID with
			// getStringExtra.
			intent.putExtra("ID", account.getId() + "");
			intent.setClass(this, ChangeAccountActivity.class);
			startActivity(intent);
		} else if (v.getId() == utils.getViewId(R.id.change_autograph)) {
			intent.putExtra("titlebar", "修改个性签名");
			intent.putExtra("title", "个性签名");
			intent.putExtra("item", "signature");
			intent.putExtra("data", account.getSignature());
			intent.putExtra("hint", "请输入个性签名");
			intent.putExtra("ID", account.getId() + "");
			intent.setClass(this, ChangeAccountActivity.class);
			startActivity(intent);
		} else if (v.getId() == utils.getViewId(R.id.change_server)) {
			Bundle bundle = new Bundle();
			// The server screen gets its values inside one bundle under the data extra, unlike
			// EmailAddActivity, which passes loose extras.
			bundle.putLong("accountId", account.getId());
			bundle.putString("nickName", account.getNickName());
			bundle.putString("emailAddress", account.getAccount());

			intent.putExtra("data", bundle);
			intent.setClass(this, EmailServerActivity.class);
			startActivity(intent);
		} else if (v.getId() == utils.getViewId(R.id.delete_account)) {
			confirmDelete();
		}
	}

	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Messages 1 and 2 surround the whole deletion.
				sendInThread(1);
				// Children go first: for each of the account's emails, its attachment files are
				// deleted from disk and then its attachment rows. After that the account's mails
				// and finally the account row are deleted. Attachments with an empty path have no
				// file to delete.
				List<Email> emailList = dao.getBoxs("ACCOUNT_ID = ?", new String[]{accountId+""});
				for (Email email : emailList) {
					String mailId = email.getId()+"";
					List<EmailAttachment> attList = dao.getEmailAtt(mailId);
					for (EmailAttachment emailAttachment : attList) {
						String path =emailAttachment.getPath();
						if(StringHelper.isNotNullAndEmpty(path)){
							FileHelperEx.deleteFile(path);
						}
					}
					dao.deleteEmailAttsByEmailId(mailId);
				}
				dao.deleteMailByAccount(accountId);
				dao.deleteAccount(accountId);
				sendInThread(2);
				finish();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	protected void onResume() {
		// Refreshes the shown nickname after returning from the edit screen.
		initData();
		super.onResume();
	}
}
