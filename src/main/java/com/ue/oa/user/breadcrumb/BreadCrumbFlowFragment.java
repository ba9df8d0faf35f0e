/*
 * Replaces the base data load with the users and departments of a flow node passed in the intent's
 * USER_EXTRA_PARAMS bundle, attaching them under a synthetic root. Users already chosen for that
 * node are marked checked and reported to the observer one by one. Without an activity or that
 * bundle nothing is loaded.
 */
package com.ue.oa.user.breadcrumb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.ue.oa.flow.entity.FlowNode;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;

import java.util.List;

public class BreadCrumbFlowFragment extends BreadCrumbBaseFragment{

	@Override
	protected void initData() {
		if(getActivity() != null){
			Intent intent = getActivity().getIntent();
			Bundle params = intent.getBundleExtra("USER_EXTRA_PARAMS");
			if(params != null){
				FlowNode node = params.getParcelable("FLOW_NODE");
				//获取流程节点可选人员和组织机构
				List<User> users = node.getUsers();
				allUsers = node.getDepts();
				
				//把所有流程节点可选择人员添加到一个虚拟的根节点上
				Department root = new Department();
				// Synthetic root with id -1; each top-level department is given pid "-1" before
				// processRoot runs.
				root.setId(-1);
				root.setPid("-100");
				root.setName("组织机构");
				root.setUsers(users);
				for(Department dept : allUsers){
					dept.setPid("-1");
				}
				
				BreadCrumbHelper.processRoot(root,allUsers);
				
				//若根节点下没有人员且只有一个部门，则直接以该部门作为根节点
				if(root.getUsers().size() == 0 && root.getDepts().size() == 1){
					root = root.getDepts().get(0);
				}
				
				addBreadCrumbRoot(root);
				
				BreadCrumbHelper.addObservers(allUsers);
				
				data.clear();
				if(root.getUsers() != null){
					data.addAll(root.getUsers());
				}
				if(root.getDepts() != null){
					data.addAll(root.getDepts());
				}
				// Each preselected user is checked and sent through observer.change, whose update
				// mirrors the state onto matching users in allUsers.
				FlowNode  alreadySelected = params.getParcelable("FLOW_NODE_SELECTED_USERS");
				//设置流程节点已选人员
				List<User> alreadySelectedUsers = alreadySelected.getUsers();
				if(alreadySelectedUsers != null){
					for(User u : alreadySelectedUsers){
						u.changeChecked(true);
						observer.change(u);
					}
				}
				
				userContactsHandler.sendEmptyMessage(NOTIFY);
				
				if(getActivity() instanceof UserSelectActivity){
					((UserSelectActivity)getActivity()).handler.sendMessage(new Message());
				}
				return;
			}
		}
		
		
	}
	
}
