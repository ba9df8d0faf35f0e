/*
 * Shows one group's members and lets the user add more. init reads the members and group id sent
 * by GroupActivity into data, which backs the adapter. The add button opens UserSelectActivity
 * with the tab order from UserUtils under request code 183. When that returns RESULT_OK, each
 * selected user is saved to the group through GroupDAO and the list is reloaded from UserDAO by
 * group id. The back button returns RESULT_OK so the calling screen rebuilds its groups.
 */
package com.ue.oa.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.user.adapter.GroupUserAdapter;
import com.ue.oa.user.dao.GroupDAO;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupUserActivity extends BaseActivity {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	private Activity activity;
	private GroupUserAdapter adapter;

	private List<User> data;

	private ListView groupList;
	/**
	 * Group id taken from the launch intent, or -1 when the extra is missing. A value of -1 stops
	 * selected users from being saved.
	 */
	private long groupId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.user_group_user));

		ImageButton groupBack = (ImageButton) findViewById(utils.getViewId(R.id.groupBack));
		TextView groupTitle = (TextView) findViewById(utils.getViewId(R.id.groupTitle));
		ImageButton groupAdd = (ImageButton) findViewById(utils.getViewId(R.id.groupAdd));

		activity = this;

		// 准备数据
		data = new ArrayList<User>();

		groupList = (ListView) findViewById(utils.getViewId(R.id.groupList));
		adapter = new GroupUserAdapter(this, data);
		groupList.setAdapter(adapter);

		// 返回事件
		groupBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, GroupActivity.class);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		});

		// 设置标题
		groupTitle.setText("群组编辑");

		// 添加按钮事件
		groupAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UserSelectActivity.class);
				// 用户选择类型tab页
				intent.putIntegerArrayListExtra("USER_SELECT_TYPE", UserUtils.getTabOrder());
				activity.startActivityForResult(intent, 183);
			}
		});

		// Must run after the adapter exists, since setData notifies it.
		init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 183 && resultCode == RESULT_OK) {
			// The selected users arrive as a parcelable list under SELECTED_USERS.
			ArrayList<User> users = intent.getParcelableArrayListExtra("SELECTED_USERS");
			if (groupId != -1) {
				// Each user is saved and then the whole list is reloaded, so three selections
				// cause three saves and three reloads.
				for (User user : users) {
					GroupDAO groupDao = new GroupDAO(GroupUserActivity.this);
					groupDao.saveGroupUser(user, groupId);
					retrieveData();
				}
			}
		}
	}

	public void init() {
		Intent intent = this.getIntent();
		ArrayList<User> users = intent.getParcelableArrayListExtra("groupUsers");
		groupId = intent.getLongExtra("groupId", -1);
		this.setData(users);
	}

	public long getGroupId() {
		return this.groupId;
	}

	/**
	 * Clears and refills the same list instance so the adapter keeps its reference, then redraws
	 * the list.
	 */
	public void setData(List<User> users) {
		data.clear();
		data.addAll(users);
		adapter.notifyDataSetChanged();
	}

	public void retrieveData() {
		UserDAO userDao = new UserDAO(GroupUserActivity.this);
		List<User> userList = userDao.getGroupUserByGroupId(getGroupId());
		setData(userList);
	}
}
