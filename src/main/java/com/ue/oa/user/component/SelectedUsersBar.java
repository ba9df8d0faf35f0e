/*
 * Keeps the strip of chosen users in a user picker in step with check states, using a map of
 * selected users keyed by id and a row of name buttons in a scrolling container. addSelectedUser
 * and removeSelectedUser change both of these and then refresh the counter. As an Observer it
 * receives a User or a Department from another Observable, applies each user's checked flag on the
 * UI thread, and relays the User to its own observers through change. Tapping a name button
 * unchecks that user and notifies observers the same way. The OK button or text hands the
 * selection back to the calling Activity and records the picks as used contacts.
 */
package com.ue.oa.user.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.ID;
import com.ue.asf.app.ASFApplication;
import com.ue.jsyc.R;
import com.ue.oa.config.Project;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.dao.UsedUserDAO;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.UsedUser;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import xsf.util.StringHelper;

/**
 * 已经选择的用户显示条
 * 
 */
public class SelectedUsersBar extends Observable 
								 implements Observer , View.OnClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private LayoutInflater inflater;
	
	private Activity activity;
	
	/**
	 * Read from the USER_SELECT_REQUIRED extra, defaulting to true; when true, onClick refuses to
	 * finish with an empty selection.
	 */
	private boolean required;
	
	private List<Button> list;
	
	private Bundle params;
	
	/** 已选择用户集合 */
	private Map<Long,User> selectedUsers;
	
	private HorizontalScrollView selectedUsersScrollView;
	
	private LinearLayout selectedUsersContainer;
	
	private TextView selectedUsersCount;
	
	private ImageButton selectedUsersOK;
	
	private TextView selectedUsersOKText;
	
	private Context context ;

	/**
	 * Set from the EMAIL_KEY flag in params; saveUsedUser then matches and saves used contacts by
	 * email instead of by user id.
	 */
	private boolean isEmail = false;
	
	/**
	 * 当前选择条挂接的View
	 */
	private View view ;
	
	/**
	 * 
	 * @param view 当前选择条挂载的View
	 */
	public SelectedUsersBar(View view,Activity activity,Bundle params)
	{
		// init looks up child views in view and reads params and activity, so every field it uses
		// must be assigned before it runs.
		this.view = view ;
		this.context = view.getContext() ;
		this.activity = activity;
		this.inflater = LayoutInflater.from(context) ;
		this.params = params;
		this.list = new ArrayList<Button>();
		//初始化组件
		this.init() ;
	}
	
	/**
	 * 初始化相关组件
	 */
	private void init()
	{
		this.selectedUsersScrollView = (HorizontalScrollView)view.findViewById(utils.getViewId(R.id.selectedUsersScrollView));
		this.selectedUsersContainer = (LinearLayout)view.findViewById(utils.getViewId(R.id.selectedUsersContainer));
		this.selectedUsersCount = (TextView)view.findViewById(utils.getViewId(R.id.selectedUsersCount));
		this.selectedUsersOK = (ImageButton)view.findViewById(utils.getViewId(R.id.selectedUsersOK));
		this.selectedUsersOKText = (TextView)view.findViewById(utils.getViewId(R.id.selectedUsersOKText));
		this.selectedUsers = new HashMap<Long,User>();

		
		// The image button and the text label both reach the same onClick branch; the DOUMEN flow
		// style below hides the image and shows the text.
		this.selectedUsersOK.setOnClickListener(this);
		this.selectedUsersOKText.setOnClickListener(this);
		
		if (params != null && params.getBoolean("EMAIL_KEY")) {
			isEmail = true;
		}
		
		if (activity != null) {
			Intent intent = activity.getIntent();
			String mode = intent.getStringExtra("USER_SELECT_MODE");
			required = intent.getBooleanExtra("USER_SELECT_REQUIRED", true);
			// Only the flow mode restyles the OK control, and only for the two project flags
			// checked here; any other mode keeps the layout defaults.
			if (StringHelper.isNotNullAndEmpty(mode) && mode.equals("USER_SELECT_MODE_FLOW")) {
				if (Project.PROJECT_ZHUH_GOV_PARTY) {
					ViewUtils.setTextIcon(activity, selectedUsersOK, R.drawable.zhuh_all_ok, 0);
				} else if (Project.PROJECT_ZHUH_DOUMEN) {
					selectedUsersOKText.setTextColor(context.getResources().getColor(R.color.oa_red));
					selectedUsersOKText.setBackgroundColor(context.getResources().getColor(R.color.oa_blue));
					selectedUsersOK.setVisibility(View.GONE);
					selectedUsersOKText.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * 根据用户是否选定状态同步已选用户条中内容
	 * @param user
	 */
	public void syncUserByChecked(final User user)
	{
		// Does nothing without an Activity. runOnUiThread runs the block at once when already on
		// the UI thread and queues it otherwise, so a caller such as update may notify observers
		// before the bar has changed.
		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					//如果用户已经选定则增加该用户否则移除选定的用户
					if (user.isChecked())
					{
						// In single-select mode the previous pick is dropped before the new one is
						// added, so on this path the bar keeps only the latest pick.
						if (UserSelectActivity.IS_SINGLE_SELECT) {
							removeHistoryUser();
						}
						addSelectedUser(user);
					}
					else
					{
						removeSelectedUser(user);
					}
				}
			});
		}
	}
	
	/**
	 * 增加选定用户
	 * @param user 选定的用户
	 */
	public void addSelectedUser(User user)
	{
		// The current user is skipped when IS_NOT_SELECT_SELF is set; the id is compared as text,
		// so a user with id 42 matches a USER_ID of "42".
		if (ASFApplication.USER_ID.equals(""+user.getId()) && UserSelectActivity.IS_NOT_SELECT_SELF) {
			return;
		}
		
		// put replaces an entry with the same id, so selecting one user twice keeps the count at
		// one; addUserToContainer separately checks for an existing button.
		this.selectedUsers.put(user.getId(), user) ;
		
		//添加用户
		this.addUserToContainer(user) ;
		
		//刷新已选用户数
		this.refreshSelectedCounter() ;
	}
	
	/**
	 * 增加用户到已选用户条中
	 * @param user 选定的用户
	 */
	private void addUserToContainer(final User user)
	{
		Button userBtn = null ;
		//如果已经存在该用户就不添加
		boolean flag = false ;
		
		// Each child button carries its user id as its tag, set below; the scan stops at the first
		// match so no second button is made for the same user.
		for(int i = 0 ; i < this.selectedUsersContainer.getChildCount() ; i++)
		{
			Button btn = (Button)this.selectedUsersContainer.getChildAt(i) ;
			Long id = (Long)btn.getTag() ;
			if(user.getId() == id)
			{
				flag = true ;
				break;
			}
		}
		
		if (!flag) 
		{
			userBtn = (Button)inflater.inflate(utils.getLayoutId(R.layout.user_select_selected_user) , null) ;
			list.add(userBtn);
			userBtn.setText(user.getName()) ;
			userBtn.setTag(user.getId()) ;
			
			this.selectedUsersContainer.addView(userBtn,this.selectedUsersContainer.getChildCount()) ;
			
			//设置滚动条滚动到最右边
			selectedUsersScrollView.post(new Runnable() {
				//请求滚动到最后一个view
				public void run() {
					// Posted so the scroll happens after the new button has been laid out;
					// scrolling at once would stop short of it.
					selectedUsersScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}  
			});
			
			// Tapping a name unchecks the captured user, tells this bar's observers with that same
			// User, and then removes it from the map and the row.
			userBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					user.setChecked(false);
					change(user);//通知一个变化了
					removeSelectedUser(user);
				}
			});
		}
		
	}
	
	/**
	 * 移除选定用户
	 * @param user 选定的用户
	 */
	public void removeSelectedUser(User user)
	{
		// Removing an id that is not present leaves the map as it is, and removeUserFromContainer
		// leaves the row untouched when no button matches.
		this.selectedUsers.remove(user.getId()) ;
		//移除用戶
		this.removeUserFromContainer(user);
		
		//刷新已选用户数
		this.refreshSelectedCounter() ;
	}
	
	/**
	 * 移除历史记录选定用户
	 */
	public void removeHistoryUser()
	{
		// Clears every selected user but removes only the first button, which is the earlier pick
		// when this runs before a single-select add; the counter is refreshed only when a button
		// was removed.
		this.selectedUsers.clear();
		if (this.selectedUsersContainer.getChildCount() > 0) {
			this.selectedUsersContainer.removeViewAt(0) ;
			//刷新已选用户数
			this.refreshSelectedCounter() ;
		}
	}
	
	/**
	 * 从选定用户条中移除用户
	 * @param user 选定的用户
	 */
	private void removeUserFromContainer(User user)
	{
		//从选择视图组件中删除用户元素
		int index = -1 ;
		// The whole row is scanned and the last matching index is kept; -1 means the user has no
		// button and nothing is removed.
		for(int i = 0 ; i < this.selectedUsersContainer.getChildCount() ; i++)
		{
			Button btn = (Button)this.selectedUsersContainer.getChildAt(i) ;
			Long id = (Long)btn.getTag() ;
			if(user.getId() == id)
				index = i  ;
		}
		if(index >= 0)
			this.selectedUsersContainer.removeViewAt(index) ;
	}
	
	/**
	 * 刷新已选用户数量
	 */
	public void refreshSelectedCounter()
	{
		// The size is read now and shown later on the UI thread; for example, three selected users
		// give the text "( 3 )".
		final int count = this.selectedUsers.size() ;
		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					selectedUsersCount.setText("( " + String.valueOf(count) + " )") ;
				}
			});
		}
	}
	
	/**
	 * 获取已选中用户集合
	 * @return List<User> 已选用户集合
	 */
	public ArrayList<User> getSelectedResult()
	{
		// Order follows HashMap iteration over the ids, not the order in which users were picked;
		// an empty map gives an empty list.
		ArrayList<User> users = new ArrayList<User>();
		//如果有选择用户
		Iterator<Long> iterator = this.selectedUsers.keySet().iterator() ;

		while(iterator.hasNext())
		{
			Long key = iterator.next() ;
			User user = this.selectedUsers.get(key) ;
			users.add(user) ;
		}

		return users ;
	}
	
	/**
	 * 通知已经选择的用户条内容已经发生变化了
	 */
	public void change(User user)
	{
		// setChanged must come first, otherwise notifyObservers sends nothing; the user is passed
		// as the notification argument.
		this.setChanged() ;
		this.notifyObservers(user) ;
	}

	@Override
	public void update(Observable observable, Object data) {
		// A User is applied and then relayed to this bar's own observers; a Department is walked
		// recursively; any other argument is ignored.
		if(data instanceof User)
		{
			User user = (User)data ;
			//根据用户选择状态同步用户条内容
			this.syncUserByChecked(user) ;
			//通知已经有变化了
			this.change(user) ;
		}
		else if(data instanceof Department)
		{
			Department rootDept = (Department)data;
			//根据部门同步选择条中内容
			this.syncDepartment(rootDept);
		}
	}
	
	/**
	 * 根据部门及其下级部门中用户的选择状态同步用户条内容
	 * @param rootDept
	 */
	public void syncDepartment(Department rootDept)
	{
		// Each user directly in the department is synced and relayed, then each sub-department is
		// handled the same way, depth first; null user or department lists are skipped.
		if(rootDept != null)
		{
			List<User> users = rootDept.getUsers();
			List<Department> depts = rootDept.getDepts();

			//遍历部门下面的员工
			if(users != null)
			{
				for (User user : users) 
				{
					//根据用户选择状态同步用户条内容
					this.syncUserByChecked(user) ;
					//通知已经有变化了
					this.change(user) ;
				}	
			}
			
			//遍历部门下面的部门
			if(depts != null)
			{
				for (Department dept : depts) 
				{
					syncDepartment(dept);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == utils.getViewId(R.id.selectedUsersOK) || v.getId() == utils.getViewId(R.id.selectedUsersOKText)) 
		{
			ArrayList<User> users = this.getSelectedResult();
			// Finishing needs an Activity and either at least one user or required set to false,
			// otherwise the toast asks for a selection; an Activity whose intent is null does
			// neither.
			if (this.activity != null && (users.size() > 0 || !required)) {
				//如果有选择用户或没有强制需要选择用户
				Intent intent = this.activity.getIntent();
				if (intent != null) {
					//获取传递参数
					Bundle bundle = intent.getBundleExtra("USER_EXTRA_PARAMS");
					//启动用户选择Intent并传递参数
					Intent result = new Intent() ;
					//保存最近使用联系人
					saveUsedUser(users);
					//存入选择用户集合
					result.putParcelableArrayListExtra("SELECTED_USERS", users) ;
					//存入传递参数
					result.putExtra("USER_EXTRA_PARAMS", bundle) ;
					// Used contacts are saved before this; the result carries the users under
					// SELECTED_USERS and passes back the caller's USER_EXTRA_PARAMS bundle
					// unchanged.
					this.activity.setResult(Activity.RESULT_OK, result) ;
					//结束当前Activity
					this.activity.finish();	
				}
			}
			else
			{
				//提示请选择用户
				Toast.makeText(this.context, utils.getStringId(R.string.empty_selected), Toast.LENGTH_SHORT).show() ;
			}
		}
	}
	
	/**
	 * 根据选择的用户集合存入历史记录集合
	 * @param users 用户集合
	 */
	private void saveUsedUser(ArrayList<User> users) {
		//获取常用联系人DAO
		UsedUserDAO dao = new UsedUserDAO(this.context);
		//获取常用用户Model
		UsedUser model = null;
		//遍历用户集合
		for (int i = 0; i < users.size(); i++) {
			//遍历用户
			User user = users.get(i);
			// Null users are skipped. Lookups go by email in email mode and by user id otherwise,
			// and only the first matching record is used.
			List<UsedUser> ls = null;
			if (user != null) {
				//根据邮箱普通用户还是其他
				if (isEmail) {
					//根据用户资料条目司局联系人记录
					ls = dao.getByEmail(user.getEmail());
				}else {				
					//根据用户资料条目司局联系人记录
					ls = dao.getByUserId(user.getId());
				}
				// An existing record has its use count raised through updateCount; otherwise a new
				// record is saved with a count of one.
				if (ls.size() > 0) {
					//若联系人存在则更新记录最近使用次数
					model = ls.get(0);
					dao.updateCount(model);
				}else {
					//若联系人不存在则创建新的记录
					model = new UsedUser();
					model.setUserId(user.getId());
					model.setUsedCount(1);
					model.setId(ID.get16bID()+i);
					model.setName(user.getName());
					model.setMail(user.getEmail());
					dao.save(model,isEmail);	
				}	
				
			}
		}
	}
}
