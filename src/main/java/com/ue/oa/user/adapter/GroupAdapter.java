/*
 * Shows a GroupActivity's groups as rows with name, description and a delete icon, reusing row
 * views through a tagged holder. Tapping the icon deletes that group through GroupDAO's cascade
 * delete and then calls initData on the activity.
 */
package com.ue.oa.user.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.user.activity.GroupActivity;
import com.ue.oa.user.dao.GroupDAO;
import com.ue.oa.user.entity.Department;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	private LayoutInflater inflater;
	private List<Department> data;
	private GroupActivity activity;
	
	/**
	 * Takes the concrete GroupActivity rather than any Context because the delete handler calls
	 * its initData.
	 */
	public GroupAdapter(GroupActivity context, List<Department> data){
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.activity = context;
	}
	
	
	public int getCount() {
		
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Department group = (Department)getItem(position);
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = inflater.inflate(utils.getLayoutId(R.layout.user_group_item), parent,false);
			viewHolder = new ViewHolder();
			viewHolder.groupIcon = (ImageView)convertView.findViewById(utils.getViewId(R.id.groupIcon));
			viewHolder.groupName = (TextView)convertView.findViewById(utils.getViewId(R.id.groupName));
			viewHolder.groupDesc = (TextView)convertView.findViewById(utils.getViewId(R.id.groupDesc));
			viewHolder.deleteIcon = (ImageView)convertView.findViewById(utils.getViewId(R.id.deleteIcon));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.groupName.setText(group.getName());
		viewHolder.groupDesc.setText(group.getDesc());
		
		// A fresh listener is set on every bind, so a recycled row deletes the group it now shows,
		// not the one it first showed.
		viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				GroupDAO groupDao = new GroupDAO(activity);
				// The DAO call runs synchronously on the main thread inside the click, before
				// initData is called.
				groupDao.deleteGroupCascade(group);
				activity.initData();
				Log.i("group", "delete");
			}
			
		});
		
		return convertView;
	}
	
	static class ViewHolder{
		ImageView groupIcon;
		TextView groupName;
		TextView groupDesc;
		
		ImageView deleteIcon;
	}
	
}
