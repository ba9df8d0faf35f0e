/*
 * Lists the stored contact groups and lets the user open one to edit its members, or add a group
 * through a dialog. onCreate binds an adapter to the shared data list. initData then reads all
 * groups and group users from the DAOs, and initDeptUsersData attaches each user to its group,
 * sets a member-count description and refreshes the list. Tapping a group hands its users and id
 * to GroupUserActivity under request code 182, and the groups are rebuilt from storage when that
 * screen returns.
 */
package com.ue.oa.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ue.jsyc.R;
import com.ue.oa.user.adapter.GroupAdapter;
import com.ue.oa.user.dao.GroupDAO;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.fragment.GroupDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends FragmentActivity {
	Activity activity;
	private GroupAdapter adapter;

	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place, never replaced,
	 * so the adapter keeps seeing the same instance.
	 */
	public List<Department> data;
	private ListView groupList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_group_group);

		ImageButton groupBack = (ImageButton) findViewById(R.id.groupBack);
		ImageButton groupAdd = (ImageButton) findViewById(R.id.groupAdd);
		final GroupDialogFragment groupDialogFragment = GroupDialogFragment.newInstance();

		activity = this;

		// 准备数据
		data = new ArrayList<Department>();

		groupList = (ListView) findViewById(R.id.groupList);
		adapter = new GroupAdapter(this, data);
		groupList.setAdapter(adapter);

		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes data directly, which holds the groups in the order
				// GroupDAO.getAll returned them.
				Department group = data.get(position);
				// Copied into an ArrayList because putParcelableArrayListExtra only accepts that
				// type.
				ArrayList<User> users = new ArrayList<User>();
				users.addAll(group.getUsers());
				Intent intent = new Intent(GroupActivity.this, GroupUserActivity.class);
				intent.putParcelableArrayListExtra("groupUsers", users);
				intent.putExtra("groupId", group.getId());
				// Request code 182 is matched in onActivityResult to reload the groups after
				// members change.
				activity.startActivityForResult(intent, 182);
			}
		});

		// 返回事件
		groupBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupActivity.this.activity.finish();
			}
		});

		// 添加事件
		groupAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				groupDialogFragment.show(getSupportFragmentManager(), "GroupDialog");
			}
		});

		// Runs after the adapter is attached, because initDeptUsersData ends by notifying it.
		initData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// GroupUserActivity sets RESULT_OK when its back button is pressed.
		if (requestCode == 182 && resultCode == RESULT_OK) {
			initData();
		}
	}

	public void initData() {
		UserDAO userDao = new UserDAO(GroupActivity.this);
		GroupDAO deptDao = new GroupDAO(GroupActivity.this);
		List<User> users;
		users = userDao.getGroupUser();
		List<Department> depts = deptDao.getAll();
		initDeptUsersData(depts, users);
	}

	/**
	 * 初始化数据
	 * 
	 * @param depts
	 * @param users
	 */
	protected void initDeptUsersData(List<Department> depts, List<User> users) {
		data.clear();
		int userCount;

		// Every department scans every user, so the cost is departments times users. A user whose
		// pid matches no department is left out. Example: departments 1 and 2 with users of pid 1,
		// 1 and 3 give department 1 two users, department 2 none, and the pid-3 user appears
		// nowhere.
		for (Department dept : depts) {
			List<User> us = new ArrayList<User>();
			for (User user : users) {
				if (dept.getId() == user.getPid()) {
					us.add(user);
				}
			}

			userCount = us.size();
			// Zero members show 无联系人; otherwise the count is prefixed, so 3 members give "3位联系人".
			if (userCount == 0) {
				dept.setDesc("无联系人");
			} else {
				dept.setDesc(String.valueOf(userCount) + "位联系人");
			}

			dept.setUsers(us);
		}

		// The departments are added only after their users and descriptions are set, so the
		// adapter never shows a half-built group.
		data.addAll(depts);

		adapter.notifyDataSetChanged();
	}

	/**
	 * 保存新建分组
	 * 
	 * @param groupName
	 */
	public void saveGroup(String groupName) {
		// Only writes the new group through GroupDAO; the displayed list changes only when
		// initData runs again.
		GroupDAO groupDao = new GroupDAO(GroupActivity.this);
		groupDao.saveGroup(groupName);
	}
}
