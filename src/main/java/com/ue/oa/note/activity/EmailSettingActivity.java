/*
 * Lists the current user's email accounts and manages the attachment-loading preference. Accounts
 * come from EmailDAO by ASFApplication.USER_ID, and the index comes from EmailPreferenceDAO. The
 * list, the adapter and the label are built from these values, and onResume reloads the accounts
 * in place. Tapping a row opens EmailAccountActivity for that account, and the dialog saves a new
 * index.
 */
package com.ue.oa.note.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.jsyc.R;
import com.ue.oa.email.adapter.EmailAccountAdapter;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.dao.EmailPreferenceDAO;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.flow.MeasuredListView;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class EmailSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private MeasuredListView listView;
	private EmailAccountAdapter adapter;
	private EmailDAO dao;
	private List<EmailAccount> list;
	/**
	 * Positions 0 to 2 are what get stored as the preference, so reordering these labels changes
	 * what saved values mean.
	 */
	public static final String[] dowloadType = new String[] { "仅在wifi下载", "始终加载", "不加载" };
	private TextView textView;
	/**
	 * Must stay between 0 and 2; initView indexes dowloadType with it directly.
	 */
	private int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = new EmailDAO(this);
		setContentView(utils.getLayoutId(R.layout.email_setting));
		// initData runs first because initView builds the adapter from list and sets the label
		// from index.
		initData();
		initView();
		initClick();
	}

	private void initData() {
		index = EmailPreferenceDAO.getAccountSetting(getApplicationContext());
		list = dao.getAccountByUserId(ASFApplication.USER_ID);// 设置成当前用户的
	}

	private void initView() {
		TextView title = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));

		textView = (TextView) findViewById(utils.getViewId(R.id.dowload_type));
		listView = (MeasuredListView) findViewById(utils.getViewId(R.id.list_view));

		adapter = new EmailAccountAdapter(this, list);

		textView.setText(dowloadType[index]);
		title.setText(utils.getStringId(R.string.title_setting));
		listView.setAdapter(adapter);
	}

	private void initClick() {
		listView.setOnItemClickListener(this);
		findViewById(utils.getViewId(R.id.alert)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.titlebar_back)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.add_account)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == utils.getViewId(R.id.titlebar_back)) {
			this.finish();
		} else if (id == utils.getViewId(R.id.alert)) {
			showDowloadType();
		} else if (id == utils.getViewId(R.id.add_account)) {
			Bundle bundle = new Bundle();
			// No "ACCOUNT_ID" extra is sent, so EmailAccountActivity reads its default of 0.
			bundle.putString("isAdd", "true");
			Intent intent = new Intent(this, EmailAccountActivity.class);
			intent.putExtra("data", bundle);
			startActivity(intent);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EmailAccount account = list.get(position);
		if (account != null) {
			Intent intent = new Intent(this, EmailAccountActivity.class);
			// Sent as a long under "ACCOUNT_ID", the key and type EmailAccountActivity reads.
			intent.putExtra("ACCOUNT_ID", account.getId());
			startActivity(intent);
		}
	}

	private void showDowloadType() {
		// A one-element array lets the anonymous listeners change the pending choice; it starts at
		// the saved index, so confirming without a new pick stores that same value again.
		final int[] selected = { index };
		AlertDialog mDialog = new AlertDialog.Builder(this).setTitle("附件加载").setSingleChoiceItems(dowloadType, index, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The pending choice changes on every selection, before confirmation. Only 确定
				// updates index and the label and saves it.
				selected[0] = which;
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				index = selected[0];
				textView.setText(dowloadType[index]);
				EmailPreferenceDAO.saveAccountSetting(getApplicationContext(), index);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		mDialog.show();
	}

	@Override
	protected void onResume() {
		// The local list shadows the field. The field is cleared and refilled, not replaced, so
		// onItemClick, which indexes it by position, matches what the adapter shows.
		List<EmailAccount> list = dao.getAccountByUserId(ASFApplication.USER_ID);
		this.list.clear();
		this.list.addAll(list);
		// onResume also runs after onCreate, so the accounts are queried twice on first display.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
