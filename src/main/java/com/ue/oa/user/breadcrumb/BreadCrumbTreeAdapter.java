/*
 * Renders each breadcrumb tree node as either a department row or a user row. The selection mode
 * comes from the flags in the params bundle. A department row shows a checked/total count for its
 * whole subtree, and its checkbox toggles the department and reports the change to the fragment's
 * observable. A user row shows name and mobile, a radio button or checkbox chosen by the mode, and
 * an avatar loaded by user id.
 */
package com.ue.oa.user.breadcrumb;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ue.asf.widget.breadcrumb.node.BreadcrumbTreeViewAdapter;
import com.ue.asf.widget.breadcrumb.node.TreeNode;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

/**
 * 包容关系面包屑适配器
 *
 */
public class BreadCrumbTreeAdapter extends BreadcrumbTreeViewAdapter<Object> {

	/**
	 * The three mode flags stay false unless the params bundle sets them.
	 */
	private boolean isSingleSelect = false;
	private boolean isNotSelectMyself = false;
	private boolean isContactsSelect = false;
	private BreadCrumbBaseFragment fragment;
	private UserIconDownload userIcon;
	private Bundle userSelectParams;
	
	private static ResourceUtils utils = ResourceUtils.getInstance();

	public BreadCrumbTreeAdapter(Context mContext, List<Object> treeData,
			BreadCrumbBaseFragment fragment, Bundle params) {
		super(mContext, treeData);
		this.fragment = fragment;
		this.userSelectParams = params;
		initParameters();
		userIcon = new UserIconDownload(mContext);
	}
	
	/**
	 * A null bundle leaves every flag at its current value, false after construction.
	 */
	public void initParameters() {
        if (userSelectParams != null) {
           this.isSingleSelect = userSelectParams.getBoolean("USER_SINGLE_SELECT", false);
           this.isNotSelectMyself = userSelectParams.getBoolean("USER_NOT_SELECT_SELF", false);
           this.isContactsSelect = userSelectParams.getBoolean("IS_CONTACTS_SELECT",false);
        }
	}

	@Override
	public View getConvertView(final TreeNode node,View convertView, ViewGroup parent) {

		Object nodeTag = node.getTag();

		UserViewHolder userHolder = null;
		DepartmentViewHolder deptHolder = null;

		
		// A new row is inflated on every call; convertView is never reused.
		if (nodeTag instanceof Department) {
			convertView = mLayoutInflater.inflate(
					utils.getLayoutId(R.layout.breadcrumb_list_item_dept), null);
			deptHolder = new DepartmentViewHolder();
			deptHolder.deptName = (TextView) convertView
					.findViewById(utils.getViewId(R.id.deptName));
			deptHolder.checkedStatus = (CheckBox) convertView
					.findViewById(utils.getViewId(R.id.checkedStatus));
			deptHolder.onlineStatus = (TextView) convertView
					.findViewById(utils.getViewId(R.id.onlineStatus));
			
			convertView.setTag(deptHolder);
		} else {
			convertView = mLayoutInflater.inflate(
					utils.getLayoutId(R.layout.breadcrumb_list_item_user), null);
			userHolder = new UserViewHolder();
			userHolder.userName = (TextView) convertView
					.findViewById(utils.getViewId(R.id.userName));
			userHolder.userTel = (TextView) convertView
					.findViewById(utils.getViewId(R.id.userTel));
			userHolder.userImg = (ImageView) convertView
					.findViewById(utils.getViewId(R.id.userImg));
			userHolder.checkedStatus = (CheckBox) convertView
					.findViewById(utils.getViewId(R.id.checkedStatus));
			userHolder.radioStatus = (RadioButton) convertView
					.findViewById(utils.getViewId(R.id.radioStatus));
			
			convertView.setTag(userHolder);
		}

		if (deptHolder != null) {
			final Department dept = (Department) nodeTag;
			deptHolder.deptName.setText(node.getNodeName());
			deptHolder.checkedStatus.setChecked(dept.isChecked());

			deptHolder.checkedStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles the department, redraws the list, then hands the department to the
					// fragment's observable. The cast assumes that observable is an ObserverImpl.
					dept.changeChecked();
					notifyDataSetChanged();
					BreadCrumbBaseFragment.ObserverImpl observerImpl = (BreadCrumbBaseFragment.ObserverImpl) fragment.getObservable();
					observerImpl.change(dept);
				}
			});

			BreadCrumbHelper.CheckedPair pair = BreadCrumbHelper.countCheckedUsers(dept);

			// For example, 3 checked of 5 users gives "3/5"; in contacts mode only "5" is shown.
			String onlineDesc = pair.checked + "/" + pair.total;
			if (isContactsSelect) {
				deptHolder.onlineStatus.setText(pair.total+"");
			}else {
				deptHolder.onlineStatus.setText(onlineDesc);
			}

			// Single-select and contacts modes hide the department checkbox, so whole departments
			// cannot be picked.
			if (isSingleSelect || isContactsSelect) {  //为单选场景或联系人场景
				deptHolder.checkedStatus.setVisibility(View.GONE);
			}else {
				deptHolder.checkedStatus.setChecked(dept.isChecked());
			}

		} else {
			
			User user = (User) nodeTag;

			String nodeName = node.getNodeName();
			String mobile = user.getMobile();

			userHolder.userName.setText(nodeName);
			userHolder.userTel.setText(mobile);
			userHolder.checkedStatus.setChecked(user.isChecked());
			userHolder.radioStatus.setChecked(user.isChecked());
			
			// Contacts mode hides both controls, single-select shows only the radio button, and
			// other modes show only the checkbox.
			if (isContactsSelect) {  //隐藏单选与多选按钮
				userHolder.radioStatus.setVisibility(View.GONE);
				userHolder.checkedStatus.setVisibility(View.GONE);
			}else if (isSingleSelect) {  //为单选场景，多选按钮不可见
				userHolder.radioStatus.setVisibility(View.VISIBLE);
				userHolder.checkedStatus.setVisibility(View.GONE);
			}else {  //为多选场景，单选按钮不可见
				userHolder.radioStatus.setVisibility(View.GONE);
				userHolder.checkedStatus.setVisibility(View.VISIBLE);
			}
			long id = user.getId();
			// For example, user id 42 loads OAApplication.USER_ICON_URL + "42.jpg".
			String url = id+".jpg";
			userIcon.display(userHolder.userImg, OAApplication.USER_ICON_URL+url);
		}

		return convertView;
	}

	/**
	 * Holds the views found in a user row; it is set as that row's tag.
	 */
	public class UserViewHolder {

		TextView userName;
		TextView userTel;
		ImageView userImg;
		CheckBox checkedStatus;
		RadioButton radioStatus;

	}

	/**
	 * Holds the views found in a department row; it is set as that row's tag.
	 */
	public class DepartmentViewHolder {

		TextView deptName;
		TextView onlineStatus;
		ImageView collapseImg;
		CheckBox checkedStatus;

	}
	
}
