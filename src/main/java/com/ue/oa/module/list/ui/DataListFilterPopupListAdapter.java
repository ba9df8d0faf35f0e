/*
 * Feeds an expandable list used as a filter popup. Each FileCategory is a group row showing its
 * name. Each FileCategoryItem in that category's list is a child row showing the item's name, with
 * a check image and a highlight colour when isSelect is true. Rows reuse convertView and keep
 * their looked-up views in a holder stored as the view tag. Ids are plain positions, and
 * hasStableIds reports false.
 */
package com.ue.oa.module.list.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.setting.entity.FileCategory;
import com.ue.oa.setting.entity.FileCategoryItem;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class DataListFilterPopupListAdapter extends BaseExpandableListAdapter {
	
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	Context context;

	/**
	 * Held by reference. Selection state lives in the FileCategoryItem objects, so a change to an
	 * item's selection shows once the adapter redraws its rows.
	 */
	List<FileCategory> data;

	LayoutInflater inflater;

	public DataListFilterPopupListAdapter(Context context, List<FileCategory> filterList) {
		this.context = context;
		this.data = filterList;
		inflater = LayoutInflater.from(context);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids are unique only within a group; for example, the first child of every group has id
	 * 0.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getGroupCount() {
		return data.size();
	}

	/**
	 * Unlike getChild, this does not guard against a null child list, so a category whose getList
	 * returns null throws here.
	 */
	public int getChildrenCount(int groupPosition) {
		return data.get(groupPosition).getList().size();
	}

	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolderDept deptHolder = null;
		FileCategory dept = (FileCategory) getGroup(groupPosition);
		// A recycled view already holds a ViewHolderDept in its tag, so only new views are
		// inflated and searched for their TextView.
		if (convertView == null) {
			deptHolder = new ViewHolderDept();
			convertView = inflater.inflate(utils.getLayoutId(R.layout.new_file_list_father_item), parent, false);
			deptHolder.deptName = (TextView) convertView.findViewById(utils.getViewId(R.id.fatherName));
			convertView.setTag(deptHolder);
		} else {
			deptHolder = (ViewHolderDept) convertView.getTag();
		}
		deptHolder.deptName.setText(dept.getName());
		return convertView;
	}

	public Object getChild(int groupPosition, int childPosition) {
		List<FileCategoryItem> list = data.get(groupPosition).getList();
		// Returns null when the category has no list; getChildView then skips binding.
		return list != null ? list.get(childPosition) : null;
	}

	//子节点 
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderUser userHolder = null;
		FileCategoryItem user = (FileCategoryItem) getChild(groupPosition, childPosition);
		if (convertView == null) {
			userHolder = new ViewHolderUser();
			convertView = inflater.inflate(utils.getLayoutId(R.layout.module_data_list_popup_menu_item), parent, false);
			userHolder.userName = (TextView) convertView.findViewById(utils.getViewId(R.id.upload_type_item_name));
			userHolder.imageView = (ImageView) convertView.findViewById(utils.getViewId(R.id.change_select));
			convertView.setTag(userHolder);
		} else {
			userHolder = (ViewHolderUser) convertView.getTag();
		}
		// A null item leaves the row untouched, so a recycled view keeps the previous item's name,
		// colour and check image.
		if (user != null) {
			userHolder.userName.setText(user.getName());
			boolean isSelect=user.isSelect();
			// Both branches set the colour and the visibility, because a recycled row may come
			// from an item in the other state.
			if (isSelect) {
				userHolder.userName.setTextColor(context.getResources().getColor(utils.getColorId(R.color.popup_text_title)));
				userHolder.imageView.setVisibility(View.VISIBLE);
			}else {
				userHolder.userName.setTextColor(context.getResources().getColor(utils.getColorId(R.color.sub_text)));
				userHolder.imageView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		return false;
	}

	static class ViewHolderDept {
		TextView deptName;
	}

	static class ViewHolderUser {
		TextView userName;
		ImageView imageView;
	}
	
}
