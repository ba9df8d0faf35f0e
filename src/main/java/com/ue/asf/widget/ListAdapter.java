package com.ue.asf.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * Adapter over a list of JSON rows; subclasses make the row views.
 */
public abstract class ListAdapter extends BaseAdapter
{

	protected Context context;

	protected List<JSONObject> list;

	public ListAdapter(Context context, List<JSONObject> list)
	{
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
