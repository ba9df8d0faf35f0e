/*
 * Lists a created file's attachments as JSON objects. Each row shows the "title" value, and a
 * delete button appears only when "canDelete" is 1. The delete button gets an
 * AttachmentDeleteListener built from the fragment, the attachment's "id" and the request extras
 * passed to the constructor.
 */
package com.ue.oa.setting.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.bitmap.ImageDownloader;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.setting.fragment.CreatedFileFragment;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.xform.misc.AttachmentDeleteListener;

import java.util.List;

import org.json.JSONObject;

public class CreatedFileAttachmentAdapter extends BaseAdapter {
	private List<JSONObject> data;
	private Context context;
	private LayoutInflater inflater;
	private ImageDownloader imageDownloader = null;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private Fragment fragment;
	private CreatedFileFragment myFocusFragment;
	private Bundle requestExtras;

	/**
	 * The fragment may be null. In that case deletable rows show the delete icon, but this adapter
	 * attaches no listener to it.
	 */
	public CreatedFileAttachmentAdapter(Fragment fragment, Context context, List<JSONObject> data, Bundle requestExtras) {
		this.context = context;
		this.data = data;
		this.fragment = fragment;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.requestExtras = requestExtras;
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
		// Rows are reused when possible, so every call sets both the title and the delete button's
		// visibility.
		if (convertView == null) {
			convertView = inflater.inflate(utils.getLayoutId(R.layout.input_view_upload_file_popup_menu_item), parent, false);
		}
		TextView attachmentTitle = (TextView) convertView.findViewById(utils.getViewId(R.id.upload_type_item_name));
		ImageView deleteView = (ImageView) convertView.findViewById(utils.getViewId(R.id.xform_delete));
		JSONObject jsonObject = data.get(position);
		attachmentTitle.setText(JSONHelper.getString(jsonObject, "title"));
		if (JSONHelper.getInt(jsonObject, "canDelete") == 1) {
			deleteView.setVisibility(View.VISIBLE);
			if (this.fragment != null) {
				long id = JSONHelper.getLong(jsonObject, "id");
				// The listener gets the attachment id, the fixed value 1 and the extras from the
				// constructor.
				deleteView.setOnClickListener(new AttachmentDeleteListener(this.fragment, this.context, id, 1, requestExtras));
			}
		} else {
			deleteView.setVisibility(View.GONE);
		}
		// The tag holds the row's JSON object, so click handlers can read the attachment from the
		// view.
		convertView.setTag(jsonObject);
		return convertView;
	}
}
