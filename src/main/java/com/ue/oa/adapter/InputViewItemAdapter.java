/*
 * Supplies cells made of an icon button and a caption from InputViewItem entries. Clicks on every
 * icon go to the owning InputView, which tells the buttons apart by the position stored as each
 * button's tag.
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
import com.ue.message.widget.InputView;
import com.ue.oa.entity.InputViewItem;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class InputViewItemAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private List<InputViewItem> list;
	private InputView inputView;
	private Context context;

	public InputViewItemAdapter(InputView inputView,
			List<InputViewItem> list) {
		this.inputView = inputView;
		// The context comes from the InputView and is used to inflate every cell.
		this.context = inputView.getContext();
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(context);
		Item item;
		// A newly inflated cell keeps an Item holder in its tag, so recycled cells skip the
		// findViewById lookups.
		if (convertView == null) {
			item = new Item();
			convertView = factory.inflate(
					utils.getLayoutId(R.layout.input_view_more_itme), null);
			item.icon = (ImageButton) convertView.findViewById(utils
					.getViewId(R.id.view_icon));
			item.iconName = (TextView) convertView.findViewById(utils
					.getViewId(R.id.view_icon_name));
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		InputViewItem inputViewItem = list.get(position);
		int iconId = inputViewItem.getIcon();
		String iconName = inputViewItem.getIconName();
		item.icon.setImageResource(iconId);
		item.iconName.setText(iconName);
		// The listener and position tag are set on every bind. A recycled button may still carry
		// the tag of the position it showed before, and would report the wrong item if they were
		// not reset.
		item.icon.setOnClickListener(inputView);
		item.icon.setTag(Integer.valueOf(position));

		return convertView;
	}

	class Item {
		ImageButton icon;
		TextView iconName;
	}

}
