/*
 * Lists the members of one group using GroupAdapter's row layout, putting the user's name and
 * mobile where a group's name and description would go. The delete icon removes that user from the
 * activity's current group through GroupDAO and then calls retrieveData on the GroupUserActivity.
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
import com.ue.oa.user.activity.GroupUserActivity;
import com.ue.oa.user.dao.GroupDAO;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class GroupUserAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	private LayoutInflater inflater;
	private List<User> data;
	private GroupUserActivity activity;
	
	/**
	 * Takes the concrete GroupUserActivity because the delete handler needs its getGroupId and
	 * retrieveData.
	 */
	public GroupUserAdapter(GroupUserActivity context, List<User> data){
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
		
		final User item = (User)getItem(position);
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
		viewHolder.groupName.setText(item.getName());
		viewHolder.groupDesc.setText(item.getMobile());
		
		// Set again on every getView, so the captured item matches the row after recycling.
		viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				GroupDAO groupDao = new GroupDAO(activity);
				// The group id is read from the activity at click time, not when the row was
				// built, and the delete runs on the main thread before retrieveData.
				groupDao.deleteGroupUser(item, activity.getGroupId());
				activity.retrieveData();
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
