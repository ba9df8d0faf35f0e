/*
 * Feeds an expandable filter list in which each FileCategory is a group showing its name and each
 * FileCategoryItem in its list is a child row. A child row shows the item's name, changes its text
 * color and shows a check image when the item's isSelect is true, so the selection state lives in
 * the items rather than in the adapter. Group and child rows both reuse convertView through
 * holders kept in their tags.
 */
package com.ue.oa.setting.adapter;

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

public class CreatedFilterPopupListAdapter extends BaseExpandableListAdapter
{

	private static ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * Holds the single text view of a group row.
	 */
	static class ViewHolderDept
	{
		TextView deptName;
	}

	static class ViewHolderUser
	{
		TextView userName;
		ImageView imageView;
	}

	// 字段
	Context context;
	LayoutInflater inflater;
	List<FileCategory> data;

	// 构造函数
	public CreatedFilterPopupListAdapter(Context context,
			List<FileCategory> filterList)
	{

		this.context = context;
		this.data = filterList;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions and do not survive changes to the data, which matches
		// hasStableIds returning false.
		return childPosition;
	}

	@Override
	public int getGroupCount()
	{
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Requires getList() to be non-null for every category; a null list throws here.
		return data.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return data.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{

		FileCategory dept = (FileCategory) getGroup(groupPosition);

		ViewHolderDept deptHolder;
		if (convertView == null)
		{
			deptHolder = new ViewHolderDept();
			convertView = inflater.inflate(
					utils.getLayoutId(R.layout.new_file_list_father_item),
					parent, false);
			deptHolder.deptName = (TextView) convertView.findViewById(utils
					.getViewId(R.id.fatherName));
			convertView.setTag(deptHolder);

		}
		else
		{
			deptHolder = (ViewHolderDept) convertView.getTag();
		}
		deptHolder.deptName.setText(dept.getName());
		return convertView;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Returns null when the category has no list.
		List<FileCategoryItem> list = data.get(groupPosition).getList();
		if (list != null)
		{
			return list.get(childPosition);
		}
		else
		{
			return null;
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{

		FileCategoryItem user = (FileCategoryItem) getChild(groupPosition,
				childPosition);

		ViewHolderUser userHolder;
		if (convertView == null)
		{
			userHolder = new ViewHolderUser();
			convertView = inflater
					.inflate(
							utils.getLayoutId(R.layout.created_file_view_popup_menu_item),
							parent, false);
			userHolder.userName = (TextView) convertView.findViewById(utils
					.getViewId(R.id.upload_type_item_name));
			userHolder.imageView = (ImageView) convertView.findViewById(utils
					.getViewId(R.id.change_select));

			convertView.setTag(userHolder);
		}
		else
		{
			userHolder = (ViewHolderUser) convertView.getTag();
		}

		// With a null item no binding happens, so a recycled row keeps whatever it showed before.
		if (user != null)
		{
			userHolder.userName.setText(user.getName());

			boolean isSelect = user.isSelect();
			// Selected items use the popup_text_title color and show the change_select image;
			// other items use sub_text and hide it. Both branches set both properties, so a
			// recycled row never keeps the previous item's state.
			if (isSelect)
			{
				userHolder.userName.setTextColor(context.getResources().getColor(
						utils.getColorId(R.color.popup_text_title)));				
				userHolder.imageView.setVisibility(View.VISIBLE);
			}
			else
			{
				userHolder.userName.setTextColor(context.getResources().getColor(
						utils.getColorId(R.color.sub_text)));
				userHolder.imageView.setVisibility(View.GONE);
			}
		}

		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Every child reports itself selectable, so the list can deliver child click events.
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

}
