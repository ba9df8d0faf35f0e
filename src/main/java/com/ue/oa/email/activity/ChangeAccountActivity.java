/*
 * Edits one text field of an email account, either the nickname or the signature. The caller
 * passes the bar title, label, hint, current value, account ID and an item key in intent extras.
 * On confirm, non-empty input is written through EmailDAO, and the item key chooses which column
 * is updated.
 */
package com.ue.oa.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import xsf.util.StringHelper;

public class ChangeAccountActivity extends FragmentActivity implements
		View.OnClickListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private String id;
	public View backView, sureView;
	public TextView title ,dataTextView;
	public EditText dataEditText;
	private EmailDAO dao;
	private String key = "";
	private String data;

	/**
	 * initParameters must run before the data check below, or the current value would never be
	 * prefilled.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.setting_email_data));
		dao = new EmailDAO(this);
		initParameters();
		backView = findViewById(utils.getViewId(R.id.titlebar_back));
		backView.setOnClickListener(this);
		title = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		title.setText(getIntent().getStringExtra("titlebar"));
		sureView = findViewById(utils.getViewId(R.id.action_sure));
		sureView.setOnClickListener(this);
		dataTextView = (TextView) findViewById(utils
				.getViewId(R.id.dataTextView));
		dataTextView.setText(getIntent().getStringExtra("title"));
		dataEditText = (EditText) findViewById(utils
				.getViewId(R.id.dataEditText));
		if (StringHelper.isNotNullAndEmpty(data)) {
			dataEditText.setText(data);
			Editable ed = dataEditText.getText();
			// Puts the cursor after the prefilled text so the user can keep typing at its end.
			dataEditText.setSelection(ed.length());
		}
		Intent intent = getIntent();
		if (intent != null) {
			dataEditText.setHint(intent.getStringExtra("hint"));
		}
	}

	private void initParameters() {
		id = getIntent().getStringExtra("ID");
		key = getIntent().getStringExtra("item");
		data = getIntent().getStringExtra("data");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			finish();
		} else if (v.getId() == utils.getViewId(R.id.action_sure)) {
			// Empty input shows a toast and keeps the screen open. Non-empty input finishes the
			// screen, but only the keys nick_name and signature write anything, so any other key
			// closes without saving.
			String date = dataEditText.getText().toString();
			if (StringHelper.isNotNullAndEmpty(date)) {
				if ("nick_name".equals(key)) {
					dao.updateNickName(date, id);
				} else if ("signature".equals(key)) {
					dao.updateSignature(date, id);
				}
				finish();
			} else {
				SystemUtils.showToast(this, "请输入内容");
			}
		} else if (v.getId() == utils.getViewId(R.id.dataEditText)) {

		}
	}

}
