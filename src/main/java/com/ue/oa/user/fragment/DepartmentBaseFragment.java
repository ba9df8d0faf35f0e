/*
 * Base for screens that show departments as groups and their users as children in an
 * ExpandableListView, for browsing or choosing people. onCreateView reads intent options, builds
 * the views and starts a worker thread running the subclass's initData. The list fills only once
 * initData calls initDeptUsersData, which stores the lists and posts initUserData to the handler's
 * thread; there, users are attached to departments by parent id. A child click toggles the user's
 * checked state and posts a notification through ObserverImpl, whose update applies the
 * single-select and not-myself rules across all departments. The breadcrumb dialog changes
 * subOrganizeIndex and calls clickChange so subclasses can reload.
 */
package com.ue.oa.user.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.fragment.BaseFragment;
import com.ue.jsyc.R;
import com.ue.oa.user.adapter.UserExpandAdapter;
import com.ue.oa.user.component.ObserverFacade;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import xsf.util.StringHelper;

/**
 *
 * 机构展开的基类
 */
public abstract class DepartmentBaseFragment extends BaseFragment implements
		ObserverFacade {
	/**
	 * Acts as this screen's Observable and also as an Observer; getObserver and getObservable both
	 * return this same object.
	 */
	protected ObserverImpl observer = new ObserverImpl();//实用Observer的发布通知模式
	private static ResourceUtils utils = ResourceUtils.getInstance();

	// 多级切换参数以及其他参数
	protected TextView multiLevelOrganize; // 机构面包屑
	protected ImageView orgLine; // 机构面包屑分隔线
	/**
	 * Names from the parent chain in list order, shown in the breadcrumb dialog; a placeholder
	 * replaces them when the array is empty.
	 */
	protected String[] orgFatherTree;// 上级机构数组
	/**
	 * Set by the dialog choice or by subclasses, and used to index both orgFatherTree and the
	 * subclass's department chain.
	 */
	protected int subOrganizeIndex = 0;// 当前选中机构的下标

	private boolean isNotSelectMyself;// 是否不可选择自己
	/**
	 * The last clicked user; departmentRunnable reads this field when it runs, not when it was
	 * posted.
	 */
	private User user;// 数据列表的点击时的数据

	private boolean isSingleSelect = false; // 是否单选
	private boolean contactsSelect = false;// 是否是联系人
	private Bundle userSelectParams;// 额外传递参数

	protected UserExpandAdapter userExpandAdapter;// 机构的适配器
	protected ExpandableListView expandableListView;// 机构的ListView
	protected View blankPage;

	/**
	 * Handed to the adapter when it is built and refilled in place by initUserData, so the adapter
	 * sees every reload.
	 */
	protected List<Department> allUsers = new ArrayList<Department>();// 机构与用户的Department列表

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment, so posts
	 * from worker threads run on that thread.
	 */
	private Handler departmentHandler = new Handler();// 处理ExpandableListView的子线程事件Handler

	/**
	 * Refilled by getAfterDealUsers; type is the level that recursive checks, and it stays 0 until
	 * a subclass sets it.
	 */
	protected List<User> resultList = new ArrayList<User>(); // 存放第三层以上的人员
	protected int type = 0;// 处理多级参数

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(utils.getLayoutId(R.layout.user_list_dept_base), null);

		// Must run before init, because initUI passes userSelectParams to the adapter.
		initParameters();// 获得参数对象
		init(view);//初始化界面
		// 启动初始化数据的子线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				initData(getActivity());
			}
		}).start();
		return view;
	}

	/**
	 * 初始化变量参数
	 */
	protected void initParameters() {
		Intent intent = getActivity().getIntent();
		isSingleSelect = intent.getBooleanExtra("USER_SINGLE_SELECT", false);
		isNotSelectMyself = intent.getBooleanExtra("USER_NOT_SELECT_SELF", false);
		contactsSelect = intent.getBooleanExtra("IS_CONTACTS_SELECT", false);
		userSelectParams = intent.getExtras();
	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	protected void init(View view) {
		initUI(view);//初始化界面
		initListerners();// 为控件设置事件监听
	}

	/**
	 * 初始化界面
	 */
	protected void initUI(View view) {
		userExpandAdapter = new UserExpandAdapter(this, allUsers, userSelectParams);//初始化加载机构的Adapter
		expandableListView = (ExpandableListView) view.findViewById(utils.getViewId(R.id.expandableListView));
		blankPage = view.findViewById(utils.getViewId(R.id.blank_page));
		expandableListView.setAdapter(userExpandAdapter);
		multiLevelOrganize = (TextView) view.findViewById(utils.getViewId(R.id.multi_level_organize));
		orgLine = (ImageView) view.findViewById(utils.getViewId(R.id.org_line));

		// 默认部门面包屑与分隔线隐藏
		multiLevelOrganize.setVisibility(View.GONE);
		orgLine.setVisibility(View.GONE);
	}

	/**
	 * 为控件设置事件监听
	 */
	private void initListerners() {
		multiLevelOrganize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlert();
			}
		});

		// 列表子Item的单击监听器
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						user = allUsers.get(groupPosition).getUsers()
								.get(childPosition);
						// 如果是实用通信录，则点击跳转到联系人的详细信息界面 
						if (contactsSelect) {
							UserUtils.startUserDetailActivity(getActivity(), user);
						} else  {
							//当单选不可以选择自己时点击选择自己显示Toast 
							if (ASFApplication.USER_ID.equals(user.getId()+"") && isNotSelectMyself) {
								// Reached only when USER_NOT_SELECT_SELF was set and the clicked
								// id, as a string, equals ASFApplication.USER_ID.
								int resId = utils.getStringId(R.string.tip_cannot_select_self);
								Toast.makeText(
										getActivity(),
										resId, 
										Toast.LENGTH_SHORT).show();
							} else {
								user.changeChecked();// 设置当前选择的联系人的状态
							}
							// 开启一个子线程通知观察者改变UI
							new Thread() {
								@Override
								public void run() {
									// The notification is posted to departmentHandler instead of
									// running inline, so the observers are called after this click
									// returns.
									departmentHandler.post(departmentRunnable);
								}
							}.start();
						}
						// Reports the click as not handled, which leaves the list's default
						// handling in place.
						return false;
					}
				});
	}

	/**
	 * 通知观察者更新机构选择状态 
	 */
	private Runnable departmentRunnable = new Runnable() {
		@Override
		public void run() {
			observer.change(user);
		}
	};

	/**
	 * 更新组织机构数据  
	 * 
	 * @param user
	 */
	private void syncSelectUser(User user) {
		// With single select, every other user is unchecked. When not-myself is on, the current
		// user is forced unchecked, even if they were the one clicked. A user listed under several
		// departments is matched by equals in each, so every copy takes the clicked state.
		for (Department department : allUsers) {
			// 更改当前选中用户人员的选中状态
			for (User innerUser : department.getUsers()) {
				// 对不可选中自己的判断  
				if (ASFApplication.USER_ID.equals(innerUser.getId()+"")
						&& isNotSelectMyself) {
					innerUser.changeChecked(false);
				} else {
					// 选中状态同步 
					if (innerUser.equals(user)) {
						innerUser.changeChecked(user.isChecked());
					} else if (isSingleSelect) {
						innerUser.changeChecked(false);
					}
				}
			}
		}

		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (userExpandAdapter != null) {
						userExpandAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * 初始化部门与用户的Department列表
	 * @param depts
	 * @param users
	 */
	protected void initDeptUsersData(List<Department> depts,
			List<User> users) {
		// Kept in fields because the grouping happens later, in initDataRunnable on the handler's
		// thread.
		this.depts = depts;// 此生命周期下的所有机构
		this.users = users;// 此生命周期下所有用户
		
		// 开启一个子线程，在UI线程中初始化数据 
		new Thread() {
			@Override
			public void run() {
				departmentHandler.post(initDataRunnable);
			}
		}.start();
	}

	/**
	 * 特有的数据初始方法
	 * 
	 * @param context
	 */
	public abstract void initData(Context context);

	@Override
	public Observer getObserver() {
		return observer;
	}

	public class ObserverImpl extends Observable implements Observer {
		public void change(Department department) {
			setChanged();
			notifyObservers(department);
		}

		public void change(User user) {
			setChanged();
			notifyObservers(user);
		}

		@Override
		public void update(Observable observable, Object data) {
			// 如果是User类型的数据则说明是子项目选中
			if (data instanceof User) {
				User user = (User) data;
				// 更新当前的选中情况
				syncSelectUser(user);
			}
		}
	}

	private List<Department> depts = new ArrayList<Department>();
	private List<User> users = new ArrayList<User>();

	/**
	 * 运行在UI线程中的初始化数据方法
	 */
	private Runnable initDataRunnable = new Runnable() {
		@Override
		public void run() {
			initUserData();
		}
	};

	/**
	 * 初始化数据方法  
	 */
	public void initUserData() {
		// 清除数据防止叠加显示
		allUsers.clear();// 机构与用户列表
		for (Department department : depts) {// 对机构列表进行遍历 
			// 准备子用户
			List<User> subUsers = new ArrayList<User>();
			// Despite its name, online counts checked users; for 5 users with 2 checked, the label
			// becomes "2/5".
			int online = 0;
			/** 对用户列表按照机构id匹配，生成机构对象和Item对象的父子关系 */
			for (User user : users) {
				// Users are matched when their pid equals the department id; a user whose pid
				// matches no department is left out of the list.
				if (department.getId() == user.getPid()) {
					subUsers.add(user);
					if (user.isChecked()) {
						online++;
					}
					// Each matched user and department register as observers of each other.
					user.addObserver(department);
					department.addObserver(user);
				}
			}
			department.setOnline(online + "/" + subUsers.size());
			department.setUsers(subUsers);// 设置子User列表
		}
		// Departments with no users are still added and show "0/0".
		allUsers.addAll(depts);
		userExpandAdapter.notifyDataSetChanged();
	}

	@Override
	public Observable getObservable() {
		return observer;
	}

	/**
	 * 查看等级框 
	 */
	private void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(multiLevelOrganize.getText());
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// 如果树是空的则插入空提示
		if(StringHelper.isNullOrEmpty(orgFatherTree)){
			// A null or empty tree is replaced by a one-item placeholder, so the dialog always has
			// an entry; choosing it sets the index to 0.
			orgFatherTree = new String[]{"暂无数据"};
		}
		builder.setItems(orgFatherTree, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index is set before clickChange so that the subclass reloads for the chosen
				// entry.
				subOrganizeIndex = which;
				multiLevelOrganize.setText(orgFatherTree[which]);
				clickChange();// 如果有点击事件,就调用子类的这个方法
			}
		});
		builder.show();
	}

	/**
	 * 获得上级机构 
	 * 
	 * @param nomalIndex
	 * @param orgFather
	 */
	protected void initOrgFatherTree(int nomalIndex,List<Department> orgFather) {
		//加载当前机构
		if(orgFather!=null && orgFather.size()>0){
			// nomalIndex must fall inside the list; the name is read here, but the label is set on
			// the UI thread.
			final String orgName = orgFather.get(nomalIndex).getName();
			//UI线程更改
			if (getActivity()!=null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						multiLevelOrganize.setText(orgName);
					}
				});
			}
		}
		//加载顶层及上级机构
		List<String> strList = new ArrayList<String>();
		for (Department department : orgFather) {
			strList.add(department.getName());
		}
		//显示上级目录
		if (strList != null && strList.size() > 0) {
			orgFatherTree = new String[strList.size()];
			for(int i = 0;i<strList.size();i++){
				orgFatherTree[i] = strList.get(i);
			}
		}
	}
	/**
	 * 获得上级机构-缺省取第一条目录
	 * @param orgFather
	 */
	protected void initOrgFatherTree(List<Department> orgFather){
		initOrgFatherTree(0, orgFather);
	}
	/**
	 * 多级项目中可以使用的方法处理
	 */
	protected void clickChange(){
	}
	/**
	 * 处理第三层及以下的人（多级项目）
	 */
	protected List<User> getAfterDealUsers(List<User> userList){
		// Each call starts from an empty resultList, so a second call does not list people twice.
		resultList.clear();
		// 逐层遍历递归调用处理
		for (User user : userList) {
			recursive(user);
		}
		return resultList;
	}
	/**
	 * 递归遍历处理多级处理
	 */
	protected void recursive(User user) {
		// 层级大于二时继续递归处理，否则加入结果列表
		if (type > 2) {
			recursive(user);// 三级以下进行处理
		} else {
			// With type at its default 0, every user goes straight into resultList; a subclass
			// that sets type for each user decides which users are recursed on first.
			resultList.add(user);
		}
	}
}
