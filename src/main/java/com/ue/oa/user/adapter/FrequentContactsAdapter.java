/*
 * Binds a list of users to rows with an avatar, a select control and two text lines, reusing row
 * views through a holder kept in each view's tag. The control is a radio button in single-select
 * mode and a check box otherwise, and the bundle's EMAIL_KEY switches the text lines to name and
 * email.
 */
package com.ue.oa.user.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class FrequentContactsAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private LayoutInflater inflater;
	private List<User> data;
	private boolean isSingleSelect;
	private Context context;
	
	private UserIconDownload userIcon;
	
	/**
	 * Set from EMAIL_KEY; stays false when params is null or lacks the key.
	 */
	private boolean isEmail = false;

	public FrequentContactsAdapter(Context context, List<User> data,
			boolean isSingleSelect,Bundle params) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller's list is held directly, so edits to it appear once the adapter is notified
		// of a data change.
		this.data = data;
		this.context = context;
		this.isSingleSelect = isSingleSelect;
		userIcon = new UserIconDownload(context);
		if(params != null){
			isEmail = params.getBoolean("EMAIL_KEY");
		}
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderUser viewHolder;
		// Only a new row is inflated and searched for its child views; recycled rows take the
		// holder from their tag.
		if (convertView == null) {
			viewHolder = new ViewHolderUser();
			convertView = inflater.inflate(utils.getLayoutId(R.layout.user_list_item_user),parent, false);
			viewHolder.checkedStatus = (CheckBox) convertView.findViewById(utils.getViewId(R.id.checkedStatus));
			viewHolder.radioStatus = (RadioButton) convertView.findViewById(utils.getViewId(R.id.radioStatus));
			viewHolder.userImg = (ImageView) convertView.findViewById(utils.getViewId(R.id.userImg));
			viewHolder.userName = (TextView) convertView.findViewById(utils.getViewId(R.id.userName));
			viewHolder.userTel = (TextView)convertView.findViewById(utils.getViewId(R.id.userTel));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderUser) convertView.getTag();
		}

		User user = data.get(position);
		long id = user.getId();
		// The avatar address is USER_ICON_URL followed by the user id and .jpg; id 42 gives a path
		// ending in 42.jpg.
		String userIconStr = id + ".jpg";
		userIcon.display(viewHolder.userImg,OAApplication.USER_ICON_URL+userIconStr);


		if (isSingleSelect) {//单选
			viewHolder.radioStatus.setVisibility(View.VISIBLE);
			viewHolder.checkedStatus.setVisibility(View.GONE);
		} else {
			viewHolder.radioStatus.setVisibility(View.GONE);
			viewHolder.checkedStatus.setVisibility(View.VISIBLE);
		}
		// Both controls get the user's checked state on every bind, so a recycled row never keeps
		// the previous user's mark.
		viewHolder.checkedStatus.setChecked(user.isChecked());
		if(isEmail){
			viewHolder.userName.setText(user.getName());
			viewHolder.userTel.setText(user.getEmail());
			viewHolder.radioStatus.setChecked(user.isChecked());
		}else{
			// Without the email flag the first line reads name, dash, organization (name A in
			// organization B shows A - B), and the second line shows the mobile.
			viewHolder.userName.setText(user.getName() + " - "+ user.getOrganizeName());
			viewHolder.userTel.setText(user.getMobile());
			viewHolder.radioStatus.setChecked(user.isChecked());
		}
		


		return convertView;
	}

	static class ViewHolderUser {
		CheckBox checkedStatus;
		RadioButton radioStatus;

		ImageView userImg;
		TextView userName;
		TextView userTel;

	}
}
