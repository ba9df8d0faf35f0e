package com.ue.oa.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.flow.fragment.SendFileFragment;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

/**
 * The users chosen for one flow node, shown as name boxes. Each name carries the node id as tag,
 * which SendFileFragment.onItemClick reads to remove the user from that node.
 */
public class UserBoxAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private LayoutInflater inflater;
	private List<User> users;
	private long nodeId;

	public UserBoxAdapter(SendFileFragment sendFileFragment, List<User> users, long nodeId) {
		this.users = users;
		this.nodeId = nodeId;
		this.inflater = (LayoutInflater) sendFileFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(utils.getLayoutId(R.layout.send_file_user_item), parent, false);
		}
		TextView userTitle = (TextView) convertView.findViewById(utils.getViewId(R.id.user_title));
		userTitle.setText(users.get(position).getName());
		userTitle.setTag(Long.valueOf(nodeId));
		return convertView;
	}
}
