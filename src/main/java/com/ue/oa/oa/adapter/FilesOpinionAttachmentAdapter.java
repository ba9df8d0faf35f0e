/*
 * Lists the attachments of one opinion as single rows that show each JSON object's "title" with
 * middle ellipsis, reusing recycled views. Each row is tagged with its JSON object so click
 * handling elsewhere can recover the attachment from the view.
 */
package com.ue.oa.oa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.oa.fragment.FileFragment;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 主要用于显示某意见的附件列表
 *
 */
public class FilesOpinionAttachmentAdapter extends BaseAdapter {
	
	private FileFragment filesFragment;
	private List<JSONObject> data;
	private LayoutInflater inflater;
	private static ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * Construct only while the fragment is attached, since the inflater comes from its activity.
	 */
	public FilesOpinionAttachmentAdapter(FileFragment filesFragment, List<JSONObject> data) {
		this.filesFragment = filesFragment;
		this.data = data;
		inflater = (LayoutInflater) this.filesFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Reuses a recycled row when one is offered. The title and tag are rebound on every call,
		// so reuse carries no stale data.
		if(convertView == null){
			view = inflater.inflate(utils.getLayoutId(R.layout.file_attachment_item), parent, false);
		}else{
			view = convertView;
		}
		TextView attachmentTitle = (TextView) view.findViewById(utils.getViewId(R.id.attachmentTitle));
		@SuppressWarnings("unused")
		ImageView xform_delete = (ImageView) view.findViewById(utils.getViewId(R.id.xform_delete));
		// Middle ellipsis keeps the start of the name and its extension visible when the title is
		// too long.
		attachmentTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		JSONObject obj = data.get(position);
		attachmentTitle.setText(JSONHelper.getString(obj, "title"));
		// The row carries its attachment object, so a handler given only the view can read the
		// attachment's fields.
		view.setTag(obj);
		return view;
	}
}
