package com.ue.asf.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ue.chat.util.EmojiUtils;

import java.util.List;

/**
 * Grid cells of emoji: each cell shows the emoji's drawable and carries its key as its tag.
 */
public class ImageListAdapter extends BaseAdapter
{

	private Context context;

	private List<String> keys;

	public ImageListAdapter(Context context, List<String> keys)
	{
		this.context = context;
		this.keys = keys;
	}

	@Override
	public int getCount()
	{
		return keys.size();
	}

	@Override
	public Object getItem(int position)
	{
		return keys.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		String key = keys.get(position);
		Integer resId = EmojiUtils.allEmojiMap.get(key);
		if (resId != null)
		{
			imageView.setImageResource(resId);
		}
		imageView.setTag(key);
		return imageView;
	}
}
