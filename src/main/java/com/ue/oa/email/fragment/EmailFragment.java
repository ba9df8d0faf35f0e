/*
 * Entry screen for mail setup. onCreateView first reads the "isAdd" flag from the host intent's
 * "data" bundle, then checks for saved accounts. If any account exists and the screen is not in
 * add mode, it opens EmailBoxActivity and finishes the host. Otherwise it lists the mail providers
 * from EmailUtils.getMailNameMapList. Tapping a provider starts EmailAddActivity for a result, and
 * a RESULT_OK reply also closes the host. initIntent must run before isHaveEmail, because the
 * redirect depends on isAdd.
 */
package com.ue.oa.email.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.email.activity.EmailAddActivity;
import com.ue.oa.email.activity.EmailBoxActivity;
import com.ue.oa.email.adapter.EmailListAdapter;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.util.LogUtils;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import xsf.Value;

public class EmailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private View view;
	private ListView listView;
	private EmailListAdapter adapter;
	private TextView textView;
	/**
	 * Provider names keyed by mail id; the key of the tapped row is what EmailAddActivity
	 * receives.
	 */
	private SparseArray<String> map;
	// 表示是否是添加界面
	private boolean isAdd = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(utils.getLayoutId(R.layout.email_activity_content), null);
		initIntent();
		isHaveEmail();
		initUi();
		return view;
	}

	private void initIntent() {
		if (getActivity() != null) {
			Intent intent = getActivity().getIntent();
			if (intent != null) {
				Bundle bundle = intent.getBundleExtra("data");
				if (bundle != null) {
					// The flag arrives as a string and is converted by Value.getBoolean; a missing
					// bundle leaves it false.
					isAdd = Value.getBoolean(bundle.getString("isAdd"));
				}

			}
		}
	}

	private void isHaveEmail() {
		if (getActivity() != null) {
			EmailDAO dao = new EmailDAO(getActivity());
			List<EmailAccount> list = new ArrayList<EmailAccount>();
			list = dao.selectAll();
			// Redirects only when at least one account is stored and the screen was not opened in
			// add mode.
			if ((list != null) && (list.size() > 0) && (!isAdd)) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), EmailBoxActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		}
	}

	private void initUi() {
		textView = (TextView) view.findViewById(utils.getViewId(R.id.titlebar_title));
		listView = (ListView) view.findViewById(utils.getViewId(R.id.email_list));
		textView.setText("邮件");
		view.findViewById(utils.getViewId(R.id.titlebar_back)).setOnClickListener(this);
		map = EmailUtils.getMailNameMapList();
		adapter = new EmailListAdapter(this, map);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getActivity() != null) {
			// The list position is used as the SparseArray index, so row n maps to the nth key.
			int mailId = map.keyAt(position);
			Intent intent = new Intent();
			intent.putExtra("mailId", mailId);
			intent.setClass(getActivity(), EmailAddActivity.class);
			// Request code 0; the reply is handled in onActivityResult.
			startActivityForResult(intent, 0);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK closes this screen; a cancelled add leaves the provider list open.
		if (resultCode == Activity.RESULT_OK) {
			if (getActivity() != null) {
				getActivity().finish();
			} else {
				LogUtils.e("getActivity() is null");
			}
		}
	}
}
