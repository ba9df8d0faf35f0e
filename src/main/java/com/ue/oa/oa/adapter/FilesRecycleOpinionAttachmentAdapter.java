/*
 * Supplies list rows for a list of JSON attachment records, showing each record's "title" in an
 * item layout that is reused when the list passes back an old row. The inflater comes from the
 * owning fragment's activity, so the fragment must already be attached when the adapter is built.
 * Positions double as item ids.
 */
package com.ue.oa.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.setting.fragment.FileRecycleFragment;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONObject;

public class FilesRecycleOpinionAttachmentAdapter extends BaseAdapter {
	private FileRecycleFragment recycleFragment;
	private LayoutInflater inflater;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private List<JSONObject> data;
	
	public FilesRecycleOpinionAttachmentAdapter(FileRecycleFragment recycleFragment, List<JSONObject> data) {
		this.recycleFragment = recycleFragment;
		this.data = data;
		// getActivity() must be non-null at this point, so the adapter can only be created while
		// the fragment is attached to an activity.
		inflater = (LayoutInflater) recycleFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		
		if (convertView == null) {
			convertView = inflater.inflate(utils.getLayoutId(R.layout.file_attachment_item), parent, false);
		}
		
		TextView itemsContent = (TextView) convertView.findViewById(utils.getViewId(R.id.attachmentTitle));
		ImageView deleteIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.xform_delete));
		
		JSONObject att = data.get(position);
		
		itemsContent.setText(JSONHelper.getString(att, "title"));
		// The row's tag holds the whole JSON record, so code that receives the row view can read
		// the attachment data without looking up its position.
		convertView.setTag(att);
		
		return convertView;
	}

}
