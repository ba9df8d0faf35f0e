/*
 * Shows a list of JSON objects as attachment rows that display only each object's "title" value.
 * Recycled row views are reused. Each row carries its JSON object as its tag, so a click handler
 * can read the chosen attachment straight from the view.
 */
package com.ue.oa.oa.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ue.asf.bitmap.ImageDownloader;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists attachment titles for a DelayFragment (or another list fragment), one JSON object per row.
 */
public class DelayOpinionAttachmentAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private Fragment delayFragment;
	private LayoutInflater inflater;
	private List<JSONObject> data;
	private ImageDownloader imageDownloader = null;

	/**
	 * The inflater comes from the fragment's activity, so the fragment must be attached when this
	 * is built.
	 */
	public DelayOpinionAttachmentAdapter(Fragment delayFragment, List<JSONObject> data) {
		this.delayFragment = delayFragment;
		this.data = data;
		this.inflater = (LayoutInflater) this.delayFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View view = contentView;

		// A row is inflated only when the list has no recycled view to pass in.
		if (view == null) {
			view = inflater.inflate(utils.getLayoutId(R.layout.file_attachment_item), parent, false);
		}
		TextView attachmentTitle = (TextView) view.findViewById(utils.getViewId(R.id.attachmentTitle));

		JSONObject obj = data.get(position);

		String title = JSONHelper.getString(obj, "title");

		attachmentTitle.setText(title);

		// Lets a click handler get the row's JSON object back from the view.
		view.setTag(obj);

		return view;
	}

}
