/*
 * Shows icon-and-caption cells for UserInfoFragment from ViewItem entries, inflating each cell
 * once and reusing it through an Item holder. The "content" view of each cell carries its ViewItem
 * as a tag and sends clicks to the fragment, which reads the tapped entry from that tag.
 */
package com.ue.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.entity.ViewItem;
import com.ue.oa.fragment.UserInfoFragment;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class ViewAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private UserInfoFragment context;
	private List<ViewItem> menuItems;

	public ViewAdapter(UserInfoFragment context,
			List<ViewItem> menuItems) {
		this.context = context;
		this.menuItems = menuItems;
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		if (convertView == null) {
			item = new Item();
			// The inflater comes from the fragment's activity, so getView needs the fragment to be
			// attached.
			LayoutInflater mInflater = (LayoutInflater) context.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(utils.getLayoutId(R.layout.view_item), null);

			item.icon = (ImageButton) convertView.findViewById(utils.getViewId(R.id.icon));
			item.iconName = (TextView) convertView.findViewById(utils.getViewId(R.id.icon_name));
			item.view = convertView.findViewById(utils.getViewId(R.id.content));
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		ViewItem viewItem = menuItems.get(position);

		item.icon.setImageResource(viewItem.getIcon());
		item.iconName.setText(viewItem.getIconName());
		// The tag and listener are reset on every bind, so a recycled cell reports the entry it
		// now shows and not the earlier one.
		item.view.setTag(viewItem);
		item.view.setOnClickListener(context);
		return convertView;
	}

	class Item {
		ImageButton icon;
		TextView iconName;
		View view;
	}
}
