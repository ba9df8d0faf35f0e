/*
 * Feeds an expandable list in which each group is a Department and each child is one of that
 * department's users. It draws check boxes or radio buttons according to selection flags read from
 * a Bundle. The constructor stores the list, reads the flags through initParameters and creates
 * the icon loader. Group and child views read the shared Department and User objects directly, so
 * check states changed elsewhere appear on the next notifyDataSetChanged. Clicking a department
 * check box toggles it, redraws and reports the department through the fragment's observable.
 */
package com.ue.oa.user.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.fragment.DepartmentBaseFragment;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

/** 用户选择数据适配器 **/
public class UserExpandAdapter extends BaseExpandableListAdapter {
	/**
	 * Group positions index straight into this list and child positions into each department's
	 * user list, so changes to it show only after notifyDataSetChanged.
	 */
	private List<Department> data;
	private LayoutInflater inflater;
	private DepartmentBaseFragment context;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private UserIconDownload userIcon;
	/**
	 * Selection mode flags, all false until initParameters reads them; single select swaps child
	 * check boxes for radio buttons and hides department check boxes, while contacts select hides
	 * every selection control.
	 */
	private boolean isSingleSelect = false;
	private boolean isNotSelectMyself = false;
	private boolean isContactsSelect = false;

	private Bundle userSelectParams;

	public UserExpandAdapter(DepartmentBaseFragment context, List<Department> data,
			Bundle userSelectParams) {
		super();
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context.getActivity());
		this.userSelectParams = userSelectParams;
		initParameters();
		userIcon = new UserIconDownload(context.getActivity());
	}

	/**
	 * Reads the same keys the selection screen passes as intent extras; with a null Bundle every
	 * flag stays false, which means multi-select with department check boxes.
	 */
	public void initParameters() {
		if (userSelectParams != null) {
			isSingleSelect = userSelectParams.getBoolean("USER_SINGLE_SELECT",
					false);
			isNotSelectMyself = userSelectParams.getBoolean(
					"USER_NOT_SELECT_SELF", false);
			isContactsSelect = userSelectParams.getBoolean(
					"IS_CONTACTS_SELECT", false);
		}

	}

	/**
	 * Ids are plain positions, which is consistent with hasStableIds returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A department whose user list is null makes this throw, so every department shown needs a
		// non-null list.
		return data.get(groupPosition).getUsers().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled row carries its holder as the view tag, so the view lookups run only when a
		// row is first inflated.
		ViewHolderDept holder = null;

		final Department dept = (Department) getGroup(groupPosition);
		final List<User> users = dept.getUsers();
		if (convertView == null) {
			holder = new ViewHolderDept();

			convertView = inflater.inflate(utils
					.getLayoutId(R.layout.user_list_item_dept), parent, false);
			holder.checkedStatus = (CheckBox) convertView.findViewById(utils
					.getViewId(R.id.checkedStatus));
			holder.deptName = (TextView) convertView.findViewById(utils.getViewId(R.id.deptName));
			holder.onlineStatus = (TextView) convertView
					.findViewById(utils.getViewId(R.id.onlineStatus));
			holder.collapseImg = (ImageView) convertView
					.findViewById(utils.getViewId(R.id.collapseImg));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderDept) convertView.getTag();
		}
		// 单选不该有部门多选的显示
		if (isSingleSelect || isContactsSelect) {
			holder.checkedStatus.setVisibility(View.GONE);
		} else {
			// Shows the department's own checked flag, not a value derived from its users.
			holder.checkedStatus.setChecked(dept.isChecked());
		}
		// The arrow points up while the group is expanded and down while it is collapsed.
		if (isExpanded) {

			holder.collapseImg.setImageResource(utils
					.getDrawableId(R.drawable.user_arrow_up));
		} else {
			holder.collapseImg.setImageResource(utils
					.getDrawableId(R.drawable.user_arrow_down));
		}

		holder.deptName.setText(dept.getName());
		// 联系人不需要选择用户
		if (!isContactsSelect) {
			// Counts checked users; for example 2 checked out of 5 gives "2/5", while contacts
			// mode shows only the total "5".
			int onlineSize = 0;
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).isChecked()) {
					onlineSize++;
				}
			}
			String onlineStr = new StringBuilder(onlineSize + "").append("/")
					.append(users.size()).toString();
			holder.onlineStatus.setText(onlineStr);
		}else{
			holder.onlineStatus.setText(new StringBuilder(users.size()+"").toString());
		}
		
		// A new listener is set on each bind and captures this row's dept, so a recycled row acts
		// on the department it currently shows.
		holder.checkedStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles first, redraws, then hands the department to the fragment's observer;
				// getObservable must return a DepartmentBaseFragment.ObserverImpl or the cast
				// throws.
				dept.changeChecked();
				notifyDataSetChanged();

				DepartmentBaseFragment.ObserverImpl observerImpl = (DepartmentBaseFragment.ObserverImpl) context
						.getObservable();
				observerImpl.change(dept);
			}
		});

		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getUsers().get(childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderUser holder = null;

		User user = (User) getChild(groupPosition, childPosition);
		if (convertView == null) {
			holder = new ViewHolderUser();
			convertView = inflater.inflate(
					utils.getLayoutId(R.layout.user_list_item_user), parent,
					false);
			holder.checkedStatus = (CheckBox) convertView.findViewById(utils
					.getViewId(R.id.checkedStatus));
			holder.radioStatus = (RadioButton) convertView.findViewById(utils
					.getViewId(R.id.radioStatus));
			holder.userImg = (ImageView) convertView.findViewById(utils
					.getViewId(R.id.userImg));
			holder.userName = (TextView) convertView.findViewById(utils.
					getViewId(R.id.userName)
					);
			holder.userTel = (TextView) convertView.findViewById(utils
					.getViewId(R.id.userTel));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderUser) convertView.getTag();
		}
		// The icon address is USER_ICON_URL followed by the id and ".jpg"; for example, id 42
		// gives USER_ICON_URL + "42.jpg".
		long id = user.getId();
		String userIconNo = new StringBuilder(id + "").append(".jpg")
				.toString();
		userIcon.display(holder.userImg, new StringBuilder(
				String.valueOf(OAApplication.USER_ICON_URL)).append(userIconNo).toString());

		// Visibility is set in all three branches on every bind, so a recycled row takes the
		// controls of the current mode.
		if (isContactsSelect) {
			holder.radioStatus.setVisibility(View.GONE);
			holder.checkedStatus.setVisibility(View.GONE);
		} else if (isSingleSelect) {
			holder.radioStatus.setVisibility(View.VISIBLE);
			holder.checkedStatus.setVisibility(View.GONE);
		} else {
			holder.radioStatus.setVisibility(View.GONE);
			holder.checkedStatus.setVisibility(View.VISIBLE);
		}
		// String.valueOf turns a null name into "null"; the organisation name follows after " - ".
		holder.userName.setText(new StringBuilder(String.valueOf(user.getName())).append(" - ").append(user.getOrganizeName()).toString());
		holder.userTel.setText(user.getMobile());
		// Both controls take the user's state even when one is hidden, so whichever is visible
		// shows the current value.
		holder.checkedStatus.setChecked(user.isChecked());
		holder.radioStatus.setChecked(user.isChecked());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	static class ViewHolderDept {
		CheckBox checkedStatus;
		TextView deptName;
		TextView onlineStatus;
		ImageView collapseImg;
	}

	static class ViewHolderUser {
		CheckBox checkedStatus;
		ImageView userImg;
		TextView userName;
		TextView userTel;
		RadioButton radioStatus;

	}
}
