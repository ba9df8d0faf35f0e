/*
 * Shows the image URLs of one moments post as grid cells. Each getView inflates a cell, reads the
 * string at its position from the JSON array, makes it absolute when needed and hands it to
 * UserIconDownload. Every cell sends clicks to the fragment, and the cell's root view is tagged
 * with the whole array and the cell's position.
 */
package com.ue.oa.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.jsyc.R;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.user.fragment.MomentsFragment;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import xsf.util.JSONHelper;

public class MomentsImgGridAdapter extends BaseAdapter {

	private MomentsFragment fragment;
	private JSONArray array;
	private LayoutInflater inflater;
	private static ResourceUtils utils = ResourceUtils.getInstance();

	private UserIconDownload imageDownloader = null;

	public MomentsImgGridAdapter(MomentsFragment fragment, JSONArray array) {
		this.fragment = fragment;
		this.array = array;

		inflater = (LayoutInflater) fragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		imageDownloader = new UserIconDownload(fragment.getActivity());
	}

	@Override
	public int getCount() {
		return array != null ? array.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		return array != null ? array.opt(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One holder is shared by all calls, and getView overwrites its image view each time, so it
	 * only refers to the latest cell.
	 */
	ViewHolder holder = new ViewHolder();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		view = inflater.inflate(utils.getLayoutId(R.layout.moments_img_item),
				parent, false);
		holder.imageView = (ImageView) view.findViewById(utils
				.getViewId(R.id.moments_img));

		String img = null;

		try {
			img = (String) array.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If reading the entry failed, img stays null and the cell gets no image. A relative path
		// has SERVER_BASE_URL put in front of it, so "upload/a.jpg" becomes the base URL followed
		// by that path.
		if (img != null) {
			if (!Utils.isQualifiedUrl(img)) {
				img = ASFApplication.SERVER_BASE_URL + img;
			}
			imageDownloader.display(holder.imageView, img);
		}

		Dictionary dic = new Dictionary();
		dic.put("list", array);
		dic.put("position", position);
		view.setTag(dic);

		holder.imageView.setOnClickListener(fragment);

		return view;
	}

	static class ViewHolder {

		ImageView imageView;

	}

}
