/*
 * Builds the in-memory organization tree that the breadcrumb pages display. Users are first
 * attached to the department whose id equals their pid. Departments are then nested under a root
 * id by recursive search, and the root is moved to the head of the list. Further passes link
 * departments and users as mutual observers at every depth, and count checked users in a subtree
 * for display. Callers use initDeptUsersData, then initDept, then processRoot, then addObservers,
 * and initDept changes the list it is given.
 */
package com.ue.oa.user.breadcrumb;

import android.content.Context;

import com.ue.oa.app.OAApplication;
import com.ue.oa.user.dao.OrganizationDAO;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;

import java.util.ArrayList;
import java.util.List;

import xsf.Value;
import xsf.util.StringHelper;

/**
 *
 * 面包屑工具类，为面包屑封装数据结构
 *
 */
public class BreadCrumbHelper {

    /**
     * Returns the DAO's root department when there is one; otherwise it builds a default node with
     * the configured root id, parent "-1" and the fixed name "组织机构".
     */
    public static Department getRootDept(Context context) {

        OrganizationDAO orgDao = new OrganizationDAO(context);
        Department deptRoot = orgDao.getRoot();
        Department root;
        if (deptRoot != null) {
            root = deptRoot;
        } else {
            root = new Department();
            root.setId(Value.getLong(OAApplication.ROOT_DEPT_ID));
            root.setPid("-1");
            root.setName("组织机构");
        }
        return root;
    }


    /**
     * Nests every department in the list under root and leaves the list holding only root, so
     * depts must be a mutable list.
     */
    public static void processRoot(Department root, List<Department> depts) {

        if (root.getDepts() == null) {
            root.setDepts(new ArrayList<Department>());
        }
        if (root.getUsers() == null) {
            root.setUsers(new ArrayList<User>());
        }

        // The departments are copied into root before the list is cleared; doing it the other way
        // round would lose them all.
        root.getDepts().addAll(depts);
        depts.clear();
        depts.add(root);

    }


    public static List<Department> initDeptUsersData(List<Department> depts,
                                                     List<User> users) {

        //返回数据集合
        List<Department> deptList = new ArrayList<Department>();

        // A null user list yields an empty result even when departments exist.
        if (depts == null || users == null) {
            return deptList;
        }

        for (Department dept : depts) {

            List<User> deptUsers = new ArrayList<User>();
            for (User user : users) {
                // A user is added to every department whose id equals its pid; a user whose pid
                // matches no department is dropped.
                if (dept.getId() == user.getPid()) {
                    deptUsers.add(user);
                }
            }
            // Replaces any user list the department already had.
            dept.setUsers(deptUsers);
        }

        deptList.addAll(depts);

        return deptList;

    }

    /**
     * Returns the departments whose pid string equals rootDeptId, each with its descendants nested
     * into getDepts() by recursion on its own id. For example, with A(id 1, pid 0) and B(id 2, pid
     * 1), initDept(list, "0") returns [A] with A.depts = [B] and leaves the list as [null, null].
     * Departments whose parent chain never reaches rootDeptId stay in the list and are not
     * returned.
     */
    public static List<Department> initDept(List<Department> depts, String rootDeptId) {

        //缓存数据集合
        List<Department> tempDepts = new ArrayList<Department>();

        if (StringHelper.isNullOrEmpty(rootDeptId)) {
            return tempDepts;
        }

        if (depts == null) {
            return tempDepts;
        }


        for (int i = 0; i < depts.size(); i++) {

            Department dept = depts.get(i);

            if (dept == null) {
                continue;
            }

            if (rootDeptId.equals(Value.getString(dept.getPid()))) {
                //将每个根结点中子节点全部存放其内
                depts.set(i, null);
                tempDepts.add(dept);
                String deptId = Value.getString(dept.getId());
                List<Department> subDepts = initDept(depts, deptId);
                if (dept.getDepts() == null) {
                    //存放此根节点下子根节点
                    dept.setDepts(new ArrayList<Department>());
                }
                dept.getDepts().addAll(subDepts);

            }
        }

        return tempDepts;
    }

    //根据根结点，找到结点下子节点集合（部门与人员）
    @Deprecated
    public static List<Object> findNodeByParent(List<Department> depts, String deptId) {

        // Depth-first search for the department with id deptId; it returns that department's users
        // followed by its sub-departments.
        List<Object> objs = new ArrayList<Object>();

        if (StringHelper.isNullOrEmpty(deptId)) {
            return objs;
        }

        if (depts == null) {
            return objs;
        }

        for (Department dept : depts) {

            if (dept == null) {
                continue;
            }

            if (deptId.equals(Value.getString(dept.getId()))) {
                if (dept.getUsers() != null) {
                    objs.addAll(dept.getUsers());
                }
                if (dept.getDepts() != null) {
                    objs.addAll(dept.getDepts());
                }
                break;
            } else {
                List<Object> tempObjs = findNodeByParent(dept.getDepts(), deptId);
                // An empty result from a subtree is treated as not found, so the search goes on
                // with the next sibling.
                if (tempObjs != null && tempObjs.size() != 0) {
                    objs.addAll(tempObjs);
                    break;
                }
            }
        }

        return objs;
    }


    /**
     * Links each department both ways with its own users and, through addObserversImpl, with every
     * department and user below it. It then recurses so that each descendant does the same for its
     * own subtree.
     */
    public static void addObservers(List<Department> theDepts) {

        if (theDepts != null) {

            for (Department dept : theDepts) {

                List<User> users = dept.getUsers();
                List<Department> depts = dept.getDepts();

                if (users != null) {
                    for (User user : users) {
                        dept.addObserver(user);
                        user.addObserver(dept);
                    }
                }
                addObserversImpl(dept, depts);
                addObservers(depts);
            }

        }

    }

    private static void addObserversImpl(Department theDept, List<Department> theDepts) {

        if (theDepts != null) {

            for (Department dept : theDepts) {

                List<User> users = dept.getUsers();
                if (users != null) {
                    for (User user : users) {
                        theDept.addObserver(user);
                        user.addObserver(theDept);
                    }
                }
                // The descendants are linked before the child itself, but both get a two-way link
                // to theDept.
                addObserversImpl(theDept, dept.getDepts());
                theDept.addObserver(dept);
                dept.addObserver(theDept);
            }

        }


    }


    /**
     * Holds the number of checked users and the total number of users counted in a department
     * subtree.
     */
    public static class CheckedPair {
        public int checked;
        public int total;
    }

    /**
     * Sums users over the department and all nested departments by recursion; a null department
     * gives 0/0. For example, a root with 2 users (1 checked) and one child with 3 users (2
     * checked) gives checked 3, total 5.
     */
    public static CheckedPair countCheckedUsers(Department rootDept) {

        CheckedPair pair = new CheckedPair();
        pair.checked = 0;
        pair.total = 0;

        if (rootDept == null) {
            return pair;
        }

        List<User> users = rootDept.getUsers();
        List<Department> depts = rootDept.getDepts();

        if (users != null) {
            pair.checked += countCheckedUsersImpl(users);
            pair.total += users.size();
        }

        if (depts != null) {
            for (Department dept : depts) {
                CheckedPair subPair = countCheckedUsers(dept);
                pair.checked += subPair.checked;
                pair.total += subPair.total;
            }
        }

        return pair;
    }


    private static int countCheckedUsersImpl(List<User> users) {

        int count = 0;

        if (users != null) {

            for (User u : users) {
                if (u.isChecked()) {
                    count++;
                }
            }

        }


        return count;
    }
}
