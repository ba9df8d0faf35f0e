package com.ue.message.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ue.message.entity.Template;

import java.util.List;

/**
 * 常用语 tiles of one page. Each tile's tag is the template id (InputViewTemplates.setModel reads
 * it); the "add" tile shows "+", and in delete mode the others are marked with "×".
 */
public class InputViewTemplateListAdapter extends BaseAdapter {

	private Context context;
	private List<Template> list;

	public InputViewTemplateListAdapter(Context context, List<Template> list) {
		this.context = context;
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
		TextView tile = (TextView) convertView;
		if (tile == null) {
			tile = new TextView(context);
			tile.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
			tile.setGravity(Gravity.CENTER);
			tile.setSingleLine(true);
			tile.setTextColor(Color.DKGRAY);
			tile.setBackgroundColor(Color.WHITE);
		}
		Template template = list.get(position);
		if ("add".equals(template.getId())) {
			tile.setText("+");
		} else if (template.isState()) {
			tile.setText("× " + template.getContext());
		} else {
			tile.setText(template.getContext());
		}
		tile.setTag(template.getId());
		return tile;
	}
}
