/*
 * Shows a two-level list built from JSON, where each group object is a node shown by its actName
 * and its userList array supplies the child rows. Each child row shows one user's name,
 * organisation and avatar. Group and child views are recycled through holders stored as view tags,
 * so any convertView passed in must come from the same level. Avatars go through a
 * UserIconDownload, with paths that fail the URL check prefixed by the server base URL.
 */
package com.ue.oa.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuanBanExpandableListAdapter extends BaseExpandableListAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	LayoutInflater inflater;
	private UserIconDownload imageDownloader = null;
	List<JSONObject> data;
	Context context;

	public ZhuanBanExpandableListAdapter(Context slMenuMainActivity, List<JSONObject> data) {
		this.context = slMenuMainActivity;
		this.data = data;
		imageDownloader = new UserIconDownload(context);
		inflater = LayoutInflater.from(slMenuMainActivity);

	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only the child position, so the same id repeats across groups, which
		// matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONObject parent = data.get(groupPosition);
		JSONArray array = JSONHelper.getJSONArray(parent, "userList");
		// A group without a userList array reports no children instead of failing.
		return array != null ? array.length() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		JSONObject dept = (JSONObject) getGroup(groupPosition);
		ViewHolderDept deptHolder;
		// A fresh view gets its holder stored as its tag, and a recycled view hands that holder
		// back, so the findViewById lookups run once per view.
		if (convertView == null) {
			deptHolder = new ViewHolderDept();
			convertView = inflater.inflate(utils.getLayoutId(R.layout.zhuanb_nmg_bgt_item), parent, false);
			deptHolder.deptName = (TextView) convertView.findViewById(utils.getViewId(R.id.fatherName));
			convertView.setTag(deptHolder);
		} else {
			deptHolder = (ViewHolderDept) convertView.getTag();
		}
		String name = JSONHelper.getString(dept, "actName");
		deptHolder.deptName.setText(name);
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONObject parent = data.get(groupPosition);
		JSONArray array = JSONHelper.getJSONArray(parent, "userList");
		// Reads the same userList as getChildrenCount, so child positions line up with the count
		// reported there.
		return JSONHelper.getJSONObject(array, childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		JSONObject user = (JSONObject) getChild(groupPosition, childPosition);
		ViewHolderUser userHolder;
		if (convertView == null) {
			userHolder = new ViewHolderUser();
			convertView = inflater.inflate(utils.getLayoutId(R.layout.oa_zhuanb_nmg_bat_item), parent, false);
			userHolder.itemsUserIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsUserIcon));
			userHolder.itemsName = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsName));
			userHolder.itemsContent = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsContent));
			userHolder.text = (TextView) convertView.findViewById(utils.getViewId(R.id.actTitle));
			convertView.setTag(userHolder);
		} else {
			userHolder = (ViewHolderUser) convertView.getTag();
		}
		userHolder.itemsContent.setText(JSONHelper.getString(user, "actOrganName"));
		userHolder.itemsName.setText(JSONHelper.getString(user, "actUser"));
		// INVISIBLE hides the act title but keeps its space, so the row layout does not shift.
		userHolder.text.setVisibility(View.INVISIBLE);
		// A missing actUserIcon falls back to an empty string rather than null before the URL
		// check.
		String actUserIcon = JSONHelper.getString(user, "actUserIcon", "");
		if (!Utils.isQualifiedUrl(actUserIcon)) {
			actUserIcon = ASFApplication.SERVER_BASE_URL + actUserIcon;
		}
		imageDownloader.display(userHolder.itemsUserIcon, actUserIcon);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// All children report as selectable, so child click callbacks can fire.
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	static class ViewHolderDept {
		TextView deptName;
	}

	static class ViewHolderUser {
		ImageView itemsUserIcon;// 发布人头像
		TextView itemsName;// 发布人姓名
		TextView itemsContent;// 部门信息
		TextView text;
	}

}
