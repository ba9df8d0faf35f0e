/*
 * A selectable contact list built on ContactsBaseFragment and UserContactsSortAdapter. Tapping a
 * row toggles that user's checked flag, except the current user when IS_NOT_SELECT_SELF is set.
 * When search results are showing, the change is copied into sourceDataList, and observer.change
 * is posted to a handler. ObserverImpl is both the Observable and the Observer exposed through
 * ObserverFacade. When it receives a User, it applies that selection to sourceDataList, unchecking
 * everyone else in single-select mode, and refreshes the adapter on the UI thread. onDataLoaded
 * checks the users preselected in the intent.
 */
package com.ue.oa.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ue.asf.app.ASFApplication;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.adapter.UserContactsSortAdapter;
import com.ue.oa.user.component.ObserverFacade;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.entity.UserSortModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UserContactsFragment extends ContactsBaseFragment implements ObserverFacade{
	// 当前点击的用户

	private User user;
	private Bundle bundle;
	// 已经选择的人
	private ArrayList<User> selectUsers;
	//通知提醒类
	private ObserverImpl observer = new ObserverImpl();
	/**
	 * Created when the fragment is constructed, on that thread's looper; it defers observer
	 * notifications from row clicks.
	 */
	private Handler userContactsHandler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Must run before the adapter is built, because the adapter receives bundle.
		initParameters();
		adapter = new UserContactsSortAdapter(getActivity(), sourceDataList, true, UserSelectActivity.IS_SINGLE_SELECT,bundle);
		sortListView.setAdapter(this.adapter);

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<UserSortModel> data =  adapter.getDataList();
				user = (User) data.get(position);
				// The numeric id is compared as a string, e.g. id 42 becomes "42" against USER_ID.
				if(ASFApplication.USER_ID.equals(user.getId() + "") && UserSelectActivity.IS_NOT_SELECT_SELF) {
					Toast.makeText(getActivity(), "不能选择自己", Toast.LENGTH_SHORT).show();
				}else {
					user.setChecked(!user.isChecked());
				}
				// 如果是搜索得到的数据，则需要同步排序数据（datalist）
				if (data != sourceDataList) {
					setUserCheckStatus(user);
				}
				final User clickedUser = user;
				// Posted, so observers run after this click handler returns.
				userContactsHandler.post(new Runnable() {
					@Override
					public void run() {
						observer.change(clickedUser);
					}
				});
			}
		});

		// initData only sends a message to the activity's handler, here from a separate thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}).start();
		return rootView;
	}

	@Override
	public void onDataLoaded() {
		if(selectUsers != null){
			// For each preselected id, only the first matching entry in sourceDataList is checked,
			// because of the break.
			for(int i = 0; i < selectUsers.size(); i ++){
				long userId = selectUsers.get(i).getId();
				for(int j = 0; j < sourceDataList.size() ; j ++){
					User user = (User)sourceDataList.get(j);
					if (userId == user.getId()){
						user.setChecked(true);
						break;
					}
				}
			}
		}
	}

	private void initData() { 
		if (getActivity() instanceof UserSelectActivity){
			//数据加载完成,提醒activity适配按钮状态
			((UserSelectActivity)getActivity()).handler.sendMessage(new Message());
		}
		
	}
	
	
	protected void initParameters() {
		Intent intent = getActivity().getIntent();
		selectUsers = intent.getParcelableArrayListExtra("SELECTED_USERS");
		bundle =intent.getBundleExtra("USER_EXTRA_PARAMS");
	}
	
	private void setUserCheckStatus(User user){
		// indexOf relies on User.equals; a result of -1 leaves everything unchanged.
		int position = sourceDataList.indexOf(user);

		if(position >= 0) {
			if(user == null) {
				return;
			}
			User u = sourceDataList.get(position);
			if(u != null) {
				u.setChecked(user.isChecked());
			}
		}
	}
	
	private void syncSelectUser(User user) {
		// In single-select mode every non-matching user is unchecked, so at most the matching
		// entries keep their state.
		for(User u : sourceDataList) {
			if(u.equals(user)) {
				u.setChecked(user.isChecked());
			}else {
				if(UserSelectActivity.IS_SINGLE_SELECT) {
					u.setChecked(false);
				}
			}
		}
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			});
		}

	}

	//  实现观察者接口
	@Override
	public Observer getObserver() {
		return observer;
	}

	@Override
	public Observable getObservable() {
		return observer;
	}

	public class ObserverImpl extends Observable implements Observer{

		public void change(User user){
			// java.util.Observable skips notifyObservers unless setChanged is called first.
			setChanged();
			this.notifyObservers(user);
		}

		@Override
		public void update(Observable observable, Object data) {
			// Any data that is not a User is ignored.
			if (data instanceof User){
				User user = (User)data;
				syncSelectUser(user);
			}
		}
	}


}
