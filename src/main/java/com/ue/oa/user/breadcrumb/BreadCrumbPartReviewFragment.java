/*
 * Breadcrumb page rooted at the department configured in OAApplication.DEPT_ID. All users and
 * departments are loaded and joined, and that department's users are given to the root. The
 * departments are then nested under the root id, observers are linked, and the root's users
 * followed by its sub-departments become the first level shown.
 */
package com.ue.oa.user.breadcrumb;

import android.os.Message;

import com.ue.oa.app.OAApplication;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.dao.OrganizationDAO;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;

import java.util.List;

import xsf.Value;

/**
 * 以当前部门为根结点的面包屑页面
 */
public class BreadCrumbPartReviewFragment extends BreadCrumbBaseFragment{

	/**
     * 默认加载页面数据，设置面包屑根结点
     */
    protected void initData() {

        UserDAO userDao = new UserDAO(context);
        OrganizationDAO orgDao = new OrganizationDAO(context);

        Department root;
        root = new Department();
        root.setId(Value.getLong(OAApplication.DEPT_ID));
        root.setPid("-1");
        root.setName("组织机构");

        String rootId = Value.getString(root.getId());

        //获取所有人员，与组织机构树形结构
        List<User> users = userDao.getAllUser();
        List<Department> depts = orgDao.getAll();

        addBreadCrumbRoot(root);


        //将会人员设置到相对部门对象中
        allUsers = BreadCrumbHelper.initDeptUsersData(depts, users);

        //设置根结点人员数据
        for (int i = 0; allUsers != null && i < allUsers.size(); i++) {
            Department dept = allUsers.get(i);
            // This lookup must run before initDept: afterwards the list holds only the root's
            // child departments, not the root department itself.
            if(dept.getId() == Value.getLong(OAApplication.DEPT_ID)){
                root.setUsers(dept.getUsers());
                break;
            }
        }

        //将组织结构，变为树形层次结构
        allUsers = BreadCrumbHelper.initDept(allUsers, rootId);

        //将找到的根结点，填充到树形机构第一个位置
        BreadCrumbHelper.processRoot(root, allUsers);

        //往树中的每个节点添加Observer对象
        BreadCrumbHelper.addObservers(allUsers);


        // The first level lists users first, then sub-departments.
        data.clear();
        if (root.getUsers() != null) {
            data.addAll(root.getUsers());
        }
        if (root.getDepts() != null) {
            data.addAll(root.getDepts());
        }

        
        if (getActivity() instanceof UserSelectActivity) {
			((UserSelectActivity) getActivity()).handler.sendMessage(new Message());
		}
    }
}
