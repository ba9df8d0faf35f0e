/*
 * Binds each FlowNode in the list to one row showing the node name, a check box or radio button
 * set from the node's checked flag, a user count and a grid of the node's users. Rows are recycled
 * through a ViewHolder kept as the row view's tag. The fragment handles clicks on every
 * interactive view. Each of those views is tagged with the node id as a Long, so one shared
 * listener can tell which node was clicked. The fragment's isSingleSelectKey decides whether the
 * radio button or the check box is shown.
 */
package com.ue.oa.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.config.Project;
import com.ue.oa.flow.entity.FlowNode;
import com.ue.oa.flow.fragment.SendFileFragment;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

/**
 * 发送人
 * 
 */
public class SendFileAdapter extends BaseAdapter {
	private List<FlowNode> list;
	private SendFileFragment sendFileFragment;
	private LayoutInflater inflater;
	/**
	 * Maps R ids to the ids actually used for layouts and views; it is shared by all instances.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();

	public SendFileAdapter(SendFileFragment sendFileFragment, List<FlowNode> list) {
		this.sendFileFragment = sendFileFragment;
		this.list = list;
		// Takes the inflater from the fragment's activity, so the fragment must be attached when
		// the adapter is built.
		inflater = (LayoutInflater) sendFileFragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row looks up its child views once and stores them in the holder; a recycled row
		// reuses the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(utils.getLayoutId(R.layout.send_file_item), parent, false);
			holder.sendTitle = (TextView) convertView.findViewById(utils.getViewId(R.id.sendTitle));
			holder.checkBox = (CheckBox) convertView.findViewById(utils.getViewId(R.id.check_box));
			holder.gridView = (GridView) convertView.findViewById(utils.getViewId(R.id.grid_userBox));
			holder.nodeUsers = (TextView) convertView.findViewById(utils.getViewId(R.id.nodeuser_num));
			holder.radioBox = (RadioButton) convertView.findViewById(utils.getViewId(R.id.radio_box));
			holder.selectUsers = convertView.findViewById(utils.getViewId(R.id.selectUsers));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// In single-select mode, a row whose radio button is gone shows the radio and hides the
		// check box. If the radio is not gone while the check box is visible, the radio is hidden.
		// In multi-select mode the row keeps whatever visibility it already has.
		if (sendFileFragment.isSingleSelectKey()) {
			if (holder.radioBox.getVisibility() == View.GONE) {
				holder.radioBox.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
			} else {
				if (holder.checkBox.getVisibility() == View.VISIBLE) {
					holder.radioBox.setVisibility(View.GONE);
				}
			}
		}
		FlowNode node = list.get(position);
		long nodeId = node.getNodeId();
		String nodeName = node.getName();

		// Both controls take the node's flag, so whichever one is visible shows its state.
		holder.checkBox.setChecked(node.isCheck());
		holder.radioBox.setChecked(node.isCheck());
		holder.sendTitle.setText(Utils.nullToEmpty(nodeName));
		List<User> users = node.getUsers();
		// When users is null, the count text and grid adapter are cleared so a recycled row shows
		// no users.
		if (users != null) {
			int length = users.size();
			// Shows the user count in brackets, for example "(3)" for three users.
			holder.nodeUsers.setText("已选人数：(" + length + ")");
			// A new grid adapter is built on every bind and carries the node id for its user
			// cells.
			UserBoxAdapter adapter = new UserBoxAdapter(sendFileFragment, users, nodeId);
			holder.gridView.setAdapter(adapter);
			//取消GridView的监听事件
			if(Project.PROJECT_ZHUH_DOUMEN) {
				holder.gridView.setClickable(false); 
				holder.gridView.setEnabled(false); 
				holder.gridView.setFocusable(false);
			} else {
				holder.gridView.setOnItemClickListener(sendFileFragment);
			}
		} else {
			holder.nodeUsers.setText("");
			holder.gridView.setAdapter(null);
		}
		holder.checkBox.setOnClickListener(sendFileFragment);
		holder.radioBox.setOnClickListener(sendFileFragment);
		// The flag decides whether the selectUsers view or the title is the clickable view tagged
		// with the node id.
		if(Project.PROJECT_ZHUH_DOUMEN) {
			holder.selectUsers.setOnClickListener(sendFileFragment);
			holder.selectUsers.setTag(Long.valueOf(nodeId));
		} else {
			holder.sendTitle.setOnClickListener(sendFileFragment);
			holder.sendTitle.setTag(Long.valueOf(nodeId));
		}
		// Tagging both selection controls with the node id lets the fragment's onClick find the
		// node whichever control was tapped.
		holder.radioBox.setTag(Long.valueOf(nodeId));
		holder.checkBox.setTag(Long.valueOf(nodeId));
		return convertView;
	}

	class ViewHolder {
		TextView sendTitle;
		View selectUsers;
		TextView userBox;
		CheckBox checkBox;
		RadioButton radioBox;
		TextView nodeUsers;
		GridView gridView;
	}

}
