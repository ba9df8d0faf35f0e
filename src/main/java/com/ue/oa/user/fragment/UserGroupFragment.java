/*
 * Offers contacts grouped by group, reusing the expandable list of DepartmentBaseFragment.
 * initData loads group users and all groups and builds the tree with initDeptUsersData. It then
 * checks and broadcasts each user whose id appears in the intent's SELECTED_USERS, refreshes the
 * adapter on the UI thread, and finally sends an empty message to a hosting UserSelectActivity.
 */
package com.ue.oa.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.jsyc.R;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.dao.GroupDAO;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按群组选择联系人界面
 */
public class UserGroupFragment extends DepartmentBaseFragment{

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private ArrayList<User> selectUsers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		Intent intent = getActivity().getIntent();
		selectUsers = intent.getParcelableArrayListExtra("SELECTED_USERS");

		View blank = view.findViewById(utils.getViewId(R.id.blank_page));
		// The list swaps in the blank page whenever its adapter has no groups.
		expandableListView.setEmptyView(blank);

		return view;
	}

	@Override
	public void initData(Context context) {

		UserDAO uDao = new UserDAO(context);
		GroupDAO deptDao = new GroupDAO(context);
		// 得到用户列表数据
		List<User> users = uDao.getGroupUser();
		// 得到部门列表数据
		List<Department> depts = deptDao.getAll();

		// 初始化部门、用户的数据结构
		initDeptUsersData(depts, users);

		// Matching is by id, so a selected id that occurs twice in users checks and broadcasts
		// each occurrence.
		if (selectUsers != null) {

			for (int i = 0; i < selectUsers.size(); i++) {
				long id = selectUsers.get(i).getId();
				for (int j = 0; j < users.size(); j++) {
					User user = users.get(j);
					long dbuserId = user.getId();
					if (id == dbuserId) {
						user.changeChecked(true);
						observer.change(user);
					}
				}
			}
			// The refresh is skipped when the fragment is no longer attached.
			if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						userExpandAdapter.notifyDataSetChanged();
					}
				});
		}

		if (getActivity() instanceof UserSelectActivity) {
			((UserSelectActivity) getActivity()).handler
					.sendMessage(new Message());
		}
	}

}
