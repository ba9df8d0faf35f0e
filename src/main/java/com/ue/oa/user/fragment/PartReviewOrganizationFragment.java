/*
 * Builds the department/user tree from every locally stored user and the departments returned for
 * OAApplication.DEPT_ID. Users whose ids match the "SELECTED_USERS" list from the intent are then
 * checked, and each is reported to the observer. Finally every group is expanded and
 * UserSelectActivity is signalled to update its buttons. selectUsers is read in onCreateView, so
 * initData needs that method to have run first.
 */
package com.ue.oa.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.oa.app.OAApplication;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.dao.OrganizationDAO;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;

import java.util.ArrayList;
import java.util.List;

public class PartReviewOrganizationFragment extends  DepartmentBaseFragment {
	private ArrayList<User> selectUsers;
	private UserDAO userDao;
	private OrganizationDAO orgDao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Null when the intent has no such extra; in that case no user is preselected.
		selectUsers = getActivity().getIntent().getParcelableArrayListExtra("SELECTED_USERS");
		return view;
	}
	
	
	@Override
	public void initData(Context context) {
		userDao = new UserDAO(context);
		orgDao = new OrganizationDAO(context);
		List<User> allUserfirst = new ArrayList<User>();
		List<Department> allDepartfirst = new ArrayList<Department>();
		List<User> users = userDao.getAllUser();
		List<Department> depts = orgDao.getDepartmentById(OAApplication.DEPT_ID);
		// If either DAO call returns null the tree is not built, yet id matching below still runs.
		if(depts != null && users != null){
			initDeptUsersData(depts,users);
		}
		/**
		 * 发送之前列表传递过来所选中人员，在新列表框中展示
		 */
		int j;
		if (selectUsers != null) {
			// Compares every selected id with every user. A selected id that appears twice checks
			// and notifies the same user twice.
			for (j = 0; j < selectUsers.size(); j++) {
				long selectedId = selectUsers.get(j).getId();
				// A null users list makes this inner loop run zero times.
				for (int i = 0; users != null &&  i<users.size(); i++) {
					User user = users.get(i);
					if(selectedId==user.getId()){
						user.changeChecked(true);
						observer.change(user);

					}
				}
			}
			if(getActivity() != null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						userExpandAdapter.notifyDataSetChanged();
					}
				});
			}
		}
		for(int i = 0; i< userExpandAdapter.getGroupCount(); i ++){
			expandableListView.expandGroup(i);
		}
		if (getActivity() instanceof UserSelectActivity){
			//数据加载完成,提醒activity适配按钮状态
			((UserSelectActivity)getActivity()).handler.sendMessage(new Message());
		}
	}
}
