/*
 * Builds the department/user selection tree from the flow node carried in the launching intent,
 * and drops departments that have no users. Users already flagged as checked are reported to the
 * shared observer. Every group is then expanded, and UserSelectActivity is told to update its
 * buttons. The method works on the inherited allUsers, observer, userExpandAdapter and
 * expandableListView.
 */
package com.ue.oa.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.oa.flow.entity.FlowNode;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;

import java.util.Iterator;
import java.util.List;

public class FlowOrganizationFragment extends  DepartmentBaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}
	
	@Override
	public void initData(Context context) {
		Bundle bundle = getActivity().getIntent().getBundleExtra("USER_EXTRA_PARAMS");
		// With no bundle, nothing is selected, but groups are still expanded and the activity is
		// still signalled.
		if(bundle != null){
			FlowNode currentFlowNode = bundle.getParcelable("FLOW_NODE");
			final List<User> selectUsers = currentFlowNode.getUsers();
			final List<Department> selectDepts = currentFlowNode.getDepts();
			// Both lists must be non-null, or no tree data is built here.
			if(selectUsers != null&& selectDepts != null){
				initDeptUsersData(selectDepts,selectUsers);
				// Runs after initDeptUsersData so it prunes the list that call just filled.
				removeEmptyDepartment();
				for(User user : selectUsers){
					if(user.isChecked()){
						//选中，处理已选定
						user.changeChecked(true);
						// Each preselected user is pushed through the observer so that listeners
						// see it as selected.
						observer.change(user);
					}
				}
				// Skipped when the fragment is detached; otherwise the adapter refresh is posted
				// to the UI thread.
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							userExpandAdapter.notifyDataSetChanged();
						}
					});
				}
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
	
	/**
	 * Removes through the iterator so the list can shrink during the loop. A department whose user
	 * list is null is kept; only an empty list is dropped.
	 */
	private void removeEmptyDepartment() {
		Iterator<Department> it = allUsers.iterator();
		while(it.hasNext()) {
			Department userDep = it.next();
			List<User> us = userDep.getUsers();
			if(us != null && us.size() == 0) {
				it.remove();
			}
		}
	}
	
	
}
