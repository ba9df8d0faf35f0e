/*
 * Shows the organisation tree as a breadcrumb-driven list: tapping a department drills into its
 * users and sub-departments, and tapping a user toggles selection or, in contacts mode, opens that
 * user's details. onCreateView reads the intent flags, builds the tree view and adapter, then
 * schedules initData. initData loads departments and users, builds the tree and fills data with
 * the root's children before sending NOTIFY. Selection changes travel through ObserverImpl: a
 * click posts change(user), and update mirrors that user's checked state across every department
 * in allUsers, then refreshes the adapter. Subclasses override initParameters and initData to
 * change the data source or the mode.
 */
package com.ue.oa.user.breadcrumb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.widget.breadcrumb.BreadcrumbTreeView;
import com.ue.asf.widget.breadcrumb.BreadcrumbView;
import com.ue.asf.widget.breadcrumb.node.JreduTreeUtil;
import com.ue.asf.widget.breadcrumb.node.TreeNode;
import com.ue.jsyc.R;
import com.ue.oa.user.component.ObserverFacade;
import com.ue.oa.user.dao.OrganizationDAO;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import xsf.Value;

public abstract class BreadCrumbBaseFragment extends Fragment implements ObserverFacade{
	protected BreadCrumbTreeAdapter treeAdapter;
	protected Context context;
	private BreadcrumbTreeView treeView;
	private ListView mListView;
	private boolean isSingleSelect = false; // 单选还是多选
	private User user;  //点击单个用户
	private boolean isNotSelectMyself;  // 不允许选择自己
	private Bundle userSelectParams;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private boolean contactsSelect = false;
	/**
	 * When true, initUserData loads users and departments through the QX queries instead of the
	 * full lists.
	 */
	private boolean contactsSelectFG = false;
	/** 在handler中更新界面 **/
	public static final int NOTIFY = 111;
	public static final int NOTIFY_REFRESH_ADAPTER = 112;
	/**
	 * The no-argument Handler uses the looper of the thread that constructs the fragment; NOTIFY
	 * rebuilds the list from data and refreshes the breadcrumb, while NOTIFY_REFRESH_ADAPTER only
	 * redraws existing rows.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler userContactsHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == NOTIFY){
				notifyDataChanged();
			}
			else if(msg.what == NOTIFY_REFRESH_ADAPTER){
				if(treeAdapter != null){
					treeAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	private Runnable initDataRunnable = new Runnable(){

		@Override
		public void run() {
			initData();	
		}
	};
	
	/**
	 * Serves as both Observer and Observable for this fragment, returned by getObserver and
	 * getObservable.
	 */
	protected ObserverImpl observer = new ObserverImpl();
	/**
	 * Nodes shown at root level, with the root's users first and then its sub-departments.
	 */
	protected List<Object> data = new ArrayList<Object>();
	/**
	 * Full department tree walked when syncing a user's checked state to every place that user
	 * appears.
	 */
	protected List<Department> allUsers = new ArrayList<Department>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		View view = inflater.inflate(utils.getLayoutId(R.layout.breadcrumb_panel), null);
		initParameters();
		initView(view);
		// The thread only posts initDataRunnable back to the handler, so initData itself runs on
		// the handler's thread after onCreateView returns.
		new Thread(){
			@Override
			public void run() {
				userContactsHandler.post(initDataRunnable);
				
			}}.start();
		return view;
	}
	protected void initView(View view){
		treeView = (BreadcrumbTreeView)view.findViewById(utils.getViewId(R.id.breadcrumb_tree));
		mListView = (ListView)view.findViewById(utils.getViewId(R.id.breadcrumb_list));
		treeView.setListView(mListView);
		// Built after initParameters so the adapter receives the filled userSelectParams.
		treeAdapter = new BreadCrumbTreeAdapter(context,data,this,userSelectParams);
		treeView.setAdater(treeAdapter);
		treeView.setOnTreeNodeClickListener(new BreadcrumbTreeView.OnTreeNodeClickListener() {
			
			@Override
			public void onNodeClick(TreeNode node, int position, boolean isTab) {
				Object obj = node.getTag();
				if(obj instanceof User){
					// 查找人
					user = (User)obj;
					if(contactsSelect){
						UserUtils.startUserDetailActivity(context, user);
					}else if(ASFApplication.USER_ID.equals(user.getId()+"") && isNotSelectMyself){
						int strId = utils.getStringId(R.string.tip_cannot_select_self);
						Toast.makeText(getActivity(),strId,Toast.LENGTH_SHORT).show();
					}else{
						// Toggles and redraws at once, then posts the observer notification so it
						// runs on the handler's thread after this click returns.
						user.setChecked(!user.isChecked());
						treeAdapter.notifyDataSetChanged();
						// A final copy is captured because the user field can be reassigned by a
						// later click before the posted runnable runs.
						final User clickedUser = user;
						new Thread(){
	
							@Override
							public void run() {
								userContactsHandler.post(new Runnable() {
									@Override
									public void run() {
										observer.change(clickedUser);
									}
								});
								
							}}.start();
					}
					
				}else{
					// 查找部门
					Department department = (Department)obj;
					// Users come before sub-departments, matching the root order in initUserData;
					// a null department leaves the list empty.
					List<Object> tempNodes = new ArrayList<Object>();
					if(department != null){
						if(department.getUsers() != null){
							tempNodes.addAll(department.getUsers());
						}
						if(department.getDepts() != null){
							tempNodes.addAll(department.getDepts());
						}
					}
					
					treeAdapter.setTreeNodes(tempNodes);
				}
				
			}
		});
		
	}
	/**
	 * Without an activity every flag keeps its default of false and userSelectParams stays null.
	 */
	protected void initParameters(){
		if(getActivity() != null){
			Intent intent = getActivity().getIntent();
			isSingleSelect = intent.getBooleanExtra("USER_SINGLE_SELECT", false);
			isNotSelectMyself = intent.getBooleanExtra("USER_NOT_SELECT_SELF", false);
			contactsSelect = intent.getBooleanExtra("IS_CONTACTS_SELECT", false);
			contactsSelectFG = intent.getBooleanExtra("IS_CONTACTS_SELECT_FG", false);
			// The whole extras bundle goes to the adapter, which reads its own flags from it.
			userSelectParams = intent.getExtras();
		}
		
	}
	protected void notifyDataChanged(){
		treeAdapter.setTreeNodes(data);
		treeView.getBreadCrumb().notifyBreadcrumbDataChanged();
	}
	
	protected void initData() {
		initUserData();
		
	}
	public void initUserData(){
		// The root enters the breadcrumb before the tree is built, and observers are attached only
		// after processRoot has run on the tree.
		Department department = BreadCrumbHelper.getRootDept(context);
		
		String rootId = Value.getString(department.getId());
		addBreadCrumbRoot(department);
		UserDAO userDAO = new UserDAO(context);
		OrganizationDAO organizationDAO = new OrganizationDAO(context);
		List<User> users = null;
		List<Department> depts = null;
		if(contactsSelectFG){
			users = userDAO.getQXAllUser();
			depts = organizationDAO.getQXAll();
		}else{
			users = userDAO.getAllUser();
			depts = organizationDAO.getAll();
		}
		allUsers = BreadCrumbHelper.initDeptUsersData(depts, users);
		
		allUsers = BreadCrumbHelper.initDept(allUsers, rootId);
		
		BreadCrumbHelper.processRoot(department,allUsers);
		
		BreadCrumbHelper.addObservers(allUsers);
		
		data.clear();
		if(department.getUsers() != null){
			data.addAll(department.getUsers());
		}
		if(department.getDepts() != null){
			data.addAll(department.getDepts());
		}
		
		// Sent as a message so the adapter and breadcrumb update from the handler.
		userContactsHandler.sendEmptyMessage(NOTIFY);
		
	}
	
	/**
	 * Appends the converted root to the breadcrumb's list; nothing is added if the breadcrumb view
	 * or the converted node is null.
	 */
	protected void addBreadCrumbRoot(Department department){
		BreadcrumbView breadcrumbView = treeView.getBreadCrumb();
		if(breadcrumbView != null){
			List<TreeNode> breadcrumbData = breadcrumbView.getBreadcrumbData();
			TreeNode tn = JreduTreeUtil.convertEntityToNode(department);
			if(tn != null){
				breadcrumbData.add(tn);
			}
		}
		
	}
	
	@Override
	public Observer getObserver() {
		
		return observer;
	}

	@Override
	public Observable getObservable() {
		
		return observer;
	}
	
	/**
	 * Called from update; walks the whole tree, then asks the handler to redraw.
	 */
	private void syncSelectUser(User user){
		doSyncSelect(allUsers, user);
		userContactsHandler.sendEmptyMessage(NOTIFY_REFRESH_ADAPTER);
	
	}
	/**
	 * Depth-first: each department's own users first, then its sub-departments recursively.
	 */
	private void doSyncSelect(List<Department> depts, User user){
		if(depts != null){
			for(Department dept : depts){
				List<User> users = dept.getUsers();
				
				doSyncSelectUser(users, user);
				doSyncSelect(dept.getDepts(), user);
			}
		}
	}
	private void doSyncSelectUser(List<User> users, User user) {
		if(users != null){
			for(User u : users){
				// When USER_NOT_SELECT_SELF is set, self is forced unchecked whatever was clicked.
				if(ASFApplication.USER_ID.equals(u.getId()+"") && isNotSelectMyself){
					u.changeChecked(false);
					continue;
				}
				// Each entry equal to the clicked user takes its state; in single select all other
				// users are unchecked, so checking B after A leaves only B's entries checked.
				if(u.equals(user)){
					u.changeChecked(user.isChecked());
					
				}else{
					if(isSingleSelect){
						u.changeChecked(false);
					}
					
				}
			}
		}
		
	}
	/**
	 * setChanged must precede notifyObservers, otherwise java.util.Observable skips the
	 * notification.
	 */
	public class ObserverImpl extends Observable implements Observer{

		public void change(Department dept){
			setChanged();
			notifyObservers(dept);
		}
		
		public void change(User user){
			setChanged();
			notifyObservers(user);
		}
		
		@Override
		public void update(Observable observable, Object data) {
			if(data instanceof User){
				User user = (User)data;
				syncSelectUser(user);
			}
		}
		
	}
}
