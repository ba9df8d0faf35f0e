package com.ue.oa.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists the attachment types a form accepts (getAttachType rows), one name per row; the click
 * listener reads "type" and "fileType" of the row.
 */
public class UploadFileAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private LayoutInflater inflater;
	private List<JSONObject> data;

	public UploadFileAdapter(Context context, List<JSONObject> data) {
		this.data = data;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			convertView = inflater.inflate(utils.getLayoutId(R.layout.input_view_upload_file_popup_menu_item), parent, false);
		}
		TextView name = (TextView) convertView.findViewById(utils.getViewId(R.id.upload_type_item_name));
		convertView.findViewById(utils.getViewId(R.id.xform_delete)).setVisibility(View.GONE);
		name.setText(JSONHelper.getString(data.get(position), "name"));
		return convertView;
	}
}
