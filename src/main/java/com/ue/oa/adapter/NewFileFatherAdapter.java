/*
 * Drives a two-level expandable list from JSON. Each group is a JSONObject in data, and its
 * children are the objects in that group's "modules" array. Group rows and child rows both display
 * the object's "name" field. Child lookups read the "modules" array from the group again on each
 * call rather than caching it.
 */
package com.ue.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFileFatherAdapter extends BaseExpandableListAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	List<JSONObject> data;
	Context context;
	LayoutInflater inflater;

	public NewFileFatherAdapter(Context slMenuMainActivity,
			List<JSONObject> data) {
		this.context = slMenuMainActivity;
		this.data = data;
		inflater = LayoutInflater.from(slMenuMainActivity);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group only, so the same id repeats across groups,
		// and hasStableIds reports false.
		return childPosition;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray modules = JSONHelper.getJSONArray(data.get(groupPosition),
				"modules");
		// When JSONHelper yields null for "modules", the group counts zero children and expands to
		// nothing.
		return modules != null ? modules.length() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONArray modules = JSONHelper.getJSONArray(data.get(groupPosition),
				"modules");
		// The child is read from the same "modules" array that getChildrenCount measured, so the
		// positions the list asks for stay within that count.
		return JSONHelper.getJSONObject(modules, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderDept deptHolder;
		// Groups and children use separate layouts and holder classes. Each recycled view's tag
		// holds the holder kind that matches the method reusing it.
		JSONObject group = (JSONObject) getGroup(groupPosition);
		if (convertView == null) {
			deptHolder = new ViewHolderDept();
			convertView = inflater.inflate(
					utils.getLayoutId(R.layout.new_file_list_father_item),
					parent, false);
			deptHolder.deptName = (TextView) convertView.findViewById(utils
					.getViewId(R.id.fatherName));
			convertView.setTag(deptHolder);
		} else {
			deptHolder = (ViewHolderDept) convertView.getTag();
		}
		String deptName = JSONHelper.getString(group, "name");
		deptHolder.deptName.setText(deptName);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderUser userHolder;
		JSONObject child = (JSONObject) getChild(groupPosition, childPosition);
		if (convertView == null) {
			userHolder = new ViewHolderUser();
			convertView = inflater
					.inflate(utils.getLayoutId(R.layout.new_file_child_item),
							parent, false);
			userHolder.userName = (TextView) convertView.findViewById(utils
					.getViewId(R.id.newFileTitle));
			convertView.setTag(userHolder);
		} else {
			userHolder = (ViewHolderUser) convertView.getTag();
		}
		String userName = JSONHelper.getString(child, "name");
		userHolder.userName.setText(userName);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Every child row can be selected, so child click handling on the list can fire for any
		// module row.
		return true;
	}

	static class ViewHolderDept {
		TextView deptName;
	}

	static class ViewHolderUser {
		TextView userName;
	}
}
