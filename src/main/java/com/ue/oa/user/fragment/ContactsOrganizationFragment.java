/*
 * Fills the department tree of the contacts screen, with an optional multi-level main-unit mode.
 * initData runs on the base class's worker thread and picks users and departments according to the
 * feature flags. It then finds the department matching the root id in the parent chain to seed the
 * breadcrumb, and passes the result to initDeptUsersData. Picking another breadcrumb entry leads
 * to clickChange, which reloads that entry's child departments with the same user sets. Clicking a
 * person opens their details, because initParameters marks the intent as a contacts select before
 * the base class reads it.
 */
package com.ue.oa.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.asf.Value;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.user.dao.OrganizationDAO;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 实用通信录的组织机构Fragment
 */
public class ContactsOrganizationFragment extends DepartmentBaseFragment  {
	

	private OrganizationDAO orgDao;// 部门操作类
	private UserDAO userDao;//用户操作类
	private List<Department> orgFatherTreeList;// 组织机构表，（多级参数） 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}
	
	/**
	 * 初始化界面
	 */
	@Override
	protected void initUI(View view) {
		// Runs after the base class has hidden the breadcrumb and its line, so the flag decides
		// the final visibility.
		super.initUI(view);
		// 根据多级参数设置机构面包屑的显示 
		if (Feature.FEATURE_MAINUNIT) {
			multiLevelOrganize.setVisibility(View.VISIBLE);
			orgLine.setVisibility(View.VISIBLE);
		} else {
			multiLevelOrganize.setVisibility(View.GONE);
			orgLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化数据  
	 */
	@Override
	public void initData(Context context) {
		userDao = new UserDAO(context);
		orgDao = new OrganizationDAO(context);
		
		orgFatherTreeList = new ArrayList<Department>();
		// This full list remains the result in main-unit mode when the parent chain has no entry
		// at subOrganizeIndex.
		List<Department> depts = orgDao.getAll();
		List<User> users = new ArrayList<User>();
		// 组织机构多级处理 
		if (Feature.FEATURE_MAINUNIT) {
			// getAfterDealUsers fills the shared resultList field, which is read right after the
			// call; the list it returns is that same object.
			users = userDao.getLevelUsers("");// 得到不属于  总机构、子机构和主机构的用户列表 
			List<User> threeLevelUsers = userDao.getLevelUsers("three");// 得到属于主机构的用户列表  -- 第三层机构
			// 根据多级参数处理机构及用户关系 
			if (Feature.FEATURE_MAINUNIT_MULTI_LEVEL) {
				getAfterDealUsers(threeLevelUsers);// 处理第三层机构用户，分级处理机构用户关系  
				users.addAll(resultList);
			} else {
				if (threeLevelUsers != null)
					users.addAll(threeLevelUsers);
			}
			// The chain is the root followed by its parents from getOrgFatherTree; with no root it
			// stays empty and getIndex returns 0.
			Department dept = orgDao.getOrgRootTree();// 得到根机构  
			if (dept != null) {
				orgFatherTreeList.add(dept);
				long pid = dept.getId();
				orgFatherTreeList.addAll(orgDao.getOrgFatherTree(pid));//得到所有上级部门列表  --组织机构-外    深度遍历
			}
			// Example: for a chain [root, A, B] where B's id equals ROOT_DEPT_ID, the index is 2,
			// the breadcrumb shows B, and the departments listed are B's children.
			subOrganizeIndex = getIndex(orgFatherTreeList);// 详见该方法注释  
			initOrgFatherTree(subOrganizeIndex,orgFatherTreeList);// 初始化机构面包屑 
			//获取下级所有机构  --组织机构-内  广度遍历
			if(orgFatherTreeList!=null && orgFatherTreeList.size()>subOrganizeIndex){
				depts = orgDao.getAllByPid(orgFatherTreeList.get(subOrganizeIndex).getId()+"");
			}
		} else {
			users = userDao.getAllUser();
			depts = orgDao.getAll();
		}
		initDeptUsersData(depts,users);
	}
	
	/**
	 * 根据多级参数获取相应机构  
	 * 
	 * @param orgFather
	 * @return
	 */
	public int getIndex(List<Department> orgFather){
		// Ids are compared as strings through Value.getString, and the first match wins; a null
		// list or no match gives 0, the first entry.
		if(orgFather!=null){
			for (int i=0; i<orgFather.size(); i++) {
				Department item = orgFather.get(i);
				if (Value.getString(item.getId()).equals(OAApplication.ROOT_DEPT_ID)) {
					return i;
				}
			}
		}
		return 0;
	}
	
	/** 面包屑点击事件  */
	@Override
	protected void clickChange() {
		// 没有可选机构时不做处理
		if (orgFatherTreeList == null || orgFatherTreeList.size() <= subOrganizeIndex) {
			return;
		}
		List<Department> depts = new ArrayList<Department>();
		List<User> users = new ArrayList<User>();
		// Users are fetched the same way as in initData, so only the department list depends on
		// the chosen entry.
		users = userDao.getLevelUsers("");// 获取第二层级人员
		String pid = orgFatherTreeList.get(subOrganizeIndex).getId()+"";//获取选择机构的id
		depts = orgDao.getAllByPid(pid);//获取下级所有机构
		//多级模式下处理下级所有的人员
		List<User> threeLevelUsers = userDao.getLevelUsers("three");
		if (Feature.FEATURE_MAINUNIT_MULTI_LEVEL) {
			getAfterDealUsers(threeLevelUsers);
			users.addAll(resultList);
		} else {
			if (threeLevelUsers != null) {
				users.addAll(threeLevelUsers);
			}
		}
		initDeptUsersData(depts, users);	
	}
	
	@Override
	protected void recursive(User user) {
		// Replaces the user with the record from getUserOrg and takes its type. When the base
		// class recurses for a type above 2, dispatch comes back here, and the next query starts
		// from that record.
		User u = userDao.getUserOrg(user);
		type = u.getType();
		super.recursive(u);
	}
	
	@Override
	protected void initParameters() {
		// 如果是实用通信录界面则设置跳转的Activity的变量为是否是联系人
		getActivity().getIntent().putExtra("IS_CONTACTS_SELECT", true);
		// Runs after the extra is set because it reads IS_CONTACTS_SELECT from this same intent;
		// the order makes child clicks open details instead of toggling selection.
		super.initParameters();
	}
}
