/*
 * Offers contacts arranged by organization. When FEATURE_MAINUNIT is on, it merges default-level
 * and "three"-level users, builds a chain of units starting at the organization root, and loads
 * the departments under the unit selected by subOrganizeIndex. Otherwise it loads every user and
 * department. Preselected users are then checked and broadcast as in the group picker. clickChange
 * reloads the tree for a newly chosen unit, and recursive resolves a user's organization before
 * the base recursion.
 */
package com.ue.oa.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.oa.config.Feature;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.dao.OrganizationDAO;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 按组织机构选择联系人界面
 */
public class UserOrganizationFragment extends DepartmentBaseFragment {

	// 选择用户Fragment

	private ArrayList<User> selectUsers;
	/**
	 * Holds the root unit first, followed by the units returned for the root's id; entries are
	 * addressed by subOrganizeIndex.
	 */
	private List<Department> orgFatherTreeList;
	private OrganizationDAO orgDao;
	private UserDAO userDao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		Intent intent = getActivity().getIntent();
		selectUsers = intent.getParcelableArrayListExtra("SELECTED_USERS");

		return view;
	}

	@Override
	protected void initUI(View view) {

		super.initUI(view);

		// The unit switcher and its divider are shown only when FEATURE_MAINUNIT is on.
		if (Feature.FEATURE_MAINUNIT) {
			multiLevelOrganize.setVisibility(View.VISIBLE);
			orgLine.setVisibility(View.VISIBLE);
		} else {
			multiLevelOrganize.setVisibility(View.GONE);
			orgLine.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData(Context context) {

		// The DAOs are kept in fields because clickChange and recursive use them later, so
		// initData must run first.
		userDao = new UserDAO(context);
		orgDao = new OrganizationDAO(context);
		orgFatherTreeList = new ArrayList<Department>();
		List<User> users ;
		List<User> threeLevelUsers;
		List<Department> depts ;
		if (Feature.FEATURE_MAINUNIT) {
			users = userDao.getLevelUsers("");
			threeLevelUsers = userDao.getLevelUsers("three");
			// With multi-level units, getAfterDealUsers fills the inherited resultList, which is
			// appended. Otherwise the raw three-level list is appended when it is non-null.
			if (Feature.FEATURE_MAINUNIT_MULTI_LEVEL) {
				getAfterDealUsers(threeLevelUsers);
				users.addAll(resultList);
			} else {
				if (threeLevelUsers != null)
					users.addAll(threeLevelUsers);
			}

			Department orgRoot = orgDao.getOrgRootTree();
			// Without a root unit the list stays empty, and the code below falls back to
			// orgDao.getAll().
			if (orgRoot != null) {
				orgFatherTreeList.add(orgRoot);
				long pid = orgRoot.getId();
				List<Department> orgFatherList = orgDao.getOrgFatherTree(pid);
				orgFatherTreeList.addAll(orgFatherList);
			}
			initOrgFatherTree(orgFatherTreeList);
			// 得到部门列表数据
			if (orgFatherTreeList != null && orgFatherTreeList.size() > 0) {
				// The unit id is passed as a string by appending "".
				depts = orgDao.getAllByPid(orgFatherTreeList.get(subOrganizeIndex).getId() + "");
			}else {
				depts = orgDao.getAll();
			}
		} else {
			// 得到用户列表数据
			users = userDao.getAllUser();
			// 得到部门列表数据
			depts = orgDao.getAll();
		}

		// 初始化部门、用户的数据结构
		if (depts != null && users != null) {
			initDeptUsersData(depts, users);
		}

		if (selectUsers != null) {

			for (int i = 0; i < selectUsers.size(); i++) {
				long id = selectUsers.get(i).getId();
				// The null check on users stops the inner loop from running when no users were
				// loaded.
				for (int j = 0; users != null && j < users.size(); j++) {
					User user = users.get(j);
					long dbuserId = user.getId();
					if (id == dbuserId) {
						user.changeChecked(true);
						observer.change(user);
					}
				}
			}
			if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						userExpandAdapter.notifyDataSetChanged();
					}
				});
		}

		if (getActivity() instanceof UserSelectActivity) {
			((UserSelectActivity) getActivity()).handler.sendMessage(new Message());
		}
	}

	/**
	 * 切换上级单位
	 */
	@Override
	protected void clickChange() {
		// These empty lists are replaced at once by the DAO results. Unlike initData, this method
		// always appends the raw three-level users, whatever FEATURE_MAINUNIT_MULTI_LEVEL says.
		List<User> users = new ArrayList<User>();
		List<User> threeLevelUsers = new ArrayList<User>();
		users = userDao.getLevelUsers("");
		// subOrganizeIndex must be a valid index into orgFatherTreeList.
		String pid = orgFatherTreeList.get(subOrganizeIndex).getId() + "";
		List<Department> depts = orgDao.getAllByPid(pid);

		threeLevelUsers = userDao.getLevelUsers("three");
		if (threeLevelUsers != null)
			users.addAll(threeLevelUsers);

		initDeptUsersData(depts, users);
	}

	/**
	 * 迭代上级单位
	 */
	@Override
	protected void recursive(User user) {
		// The user is swapped for its organization record, whose type is stored in the inherited
		// type field before the base recursion continues with that record.
		User tUser = userDao.getUserOrg(user);
		type = tUser.getType();
		super.recursive(tUser);
	}
}
