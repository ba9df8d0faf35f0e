/*
 * Shows one stored email account's address and nickname and sends the user to screens that edit it
 * or delete it. onCreate reads the account id from the launching intent and builds the views, then
 * loads the row through EmailDAO and wires the clicks. onResume loads the row again, so edits made
 * in the launched screens show when the user comes back. The account field holds the last loaded
 * row, and the click handlers read their values from it.
 */
package com.ue.oa.note.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.email.activity.ChangeAccountActivity;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.util.ResourceUtils;

public class EmailAccountActivity extends BaseActivity implements View.OnClickListener {
	private ResourceUtils utils = ResourceUtils.getInstance();
	private TextView title;
	private TextView nickName;
	private EmailDAO dao;
	private EmailAccount account;
	/**
	 * Comes from the "ACCOUNT_ID" extra and defaults to 0 when that extra is absent; the delete
	 * action uses this value, not account.getId().
	 */
	private long accountId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = new EmailDAO(this);
		setContentView(utils.getLayoutId(R.layout.email_account_setting));
		// The order matters: initView must run before initData, which writes into title and
		// nickName; dao is created first because initData queries it.
		initParameters();
		initView();
		initData();
		initClick();
	}

	private void initParameters() {
		accountId = getIntent().getLongExtra("ACCOUNT_ID", 0);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// When no row matches, account is null and both views keep whatever text the layout gives
		// them.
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
		findViewById(utils.getViewId(R.id.titlebar_back)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.change_autograph)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.change_nickname)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.change_server)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.delete_account)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three navigation branches fill this one intent; the back and delete branches leave
		// it unused.
		Intent intent = new Intent();
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			this.finish();
		} else if (v.getId() == utils.getViewId(R.id.change_nickname)) {
			intent.putExtra("titlebar", "修改昵称");
			intent.putExtra("title", "昵称");
			intent.putExtra("item", "nick_name");
			intent.putExtra("data", account.getNickName());
			intent.putExtra("hint", "请输入昵称");
			// The id goes out as a String, built by concatenation (for example 5 becomes "5"), not
			// as a long.
			intent.putExtra("ID", account.getId() + "");
			intent.setClass(this, ChangeAccountActivity.class);
			this.startActivity(intent);
		} else if (v.getId() == utils.getViewId(R.id.change_autograph)) {
			intent.putExtra("titlebar", "修改个性签名");
			intent.putExtra("title", "个性签名");
			intent.putExtra("item", "signature");
			intent.putExtra("data", account.getSignature());
			intent.putExtra("hint", "请输入个性签名");
			intent.putExtra("ID", account.getId() + "");
			intent.setClass(this, ChangeAccountActivity.class);
			this.startActivity(intent);
		} else if (v.getId() == utils.getViewId(R.id.change_server)) {
			// These extras are packed in a Bundle under "data", the same key EmailAddActivity uses
			// when it opens EmailServerActivity.
			Bundle bundle = new Bundle();
			bundle.putLong("accountId", account.getId());
			bundle.putString("nickName", account.getNickName());
			bundle.putString("emailAddress", account.getAccount());
			intent.putExtra("data", bundle);
			intent.setClass(this, EmailServerActivity.class);
			startActivity(intent);
		} else if (v.getId() == utils.getViewId(R.id.delete_account)) {
			showDilog();
		}
	}

	private void showDilog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row is deleted only after the user confirms, and the screen then closes;
				// "取消" passes a null listener, so it just dismisses the dialog.
				dao.deleteAccount(accountId);
				finish();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so on first display the account is queried
		// twice.
		initData();// 重新更新数据
		super.onResume();
	}
}
