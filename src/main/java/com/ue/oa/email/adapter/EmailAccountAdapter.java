package com.ue.oa.email.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ue.oa.email.entity.EmailAccount;

import java.util.List;

/**
 * 邮箱账号列表: the address and, below it, the nickname of each account.
 */
public class EmailAccountAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<EmailAccount> list;

	public EmailAccountAdapter(Context context, List<EmailAccount> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		EmailAccount account = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(account.getAccount());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(account.getNickName());
		return convertView;
	}
}
