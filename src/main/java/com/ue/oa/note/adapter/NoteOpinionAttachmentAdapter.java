/*
 * Shows the attachments of an opinion in the reading activity as rows of titles, one per JSON
 * object in the caller's list. Rows are inflated once and reused, but their child views are looked
 * up again on every bind.
 */
package com.ue.oa.note.adapter;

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
import com.ue.oa.note.activity.NoteReadActivity;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONObject;

public class NoteOpinionAttachmentAdapter extends BaseAdapter{
	
	private NoteReadActivity filesFragment;
	private LayoutInflater  inflater;
	private List<JSONObject> data;
	
	private static ResourceUtils utils=ResourceUtils.getInstance();

	public NoteOpinionAttachmentAdapter(NoteReadActivity filesFragment,
			List<JSONObject> data) {
		this.filesFragment=filesFragment;
		this.data=data;
		inflater=(LayoutInflater)filesFragment.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 if(convertView==null){
		 convertView=inflater.inflate(utils.getLayoutId(R.layout.file_attachment_item), parent, false);
	 }
	 // Middle ellipsis keeps both the beginning and the end of a long title visible.
	 TextView view=(TextView) convertView.findViewById(utils.getViewId(R.id.attachmentTitle));
	 ImageView delImg=(ImageView) convertView.findViewById(utils.getViewId(R.id.xform_delete));
	 view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
	 JSONObject jsonObject = data.get(position);
	 String title = JSONHelper.getString(jsonObject, "title");
	 view.setText(title);
	 // The row is tagged with its attachment's JSON object rather than with a holder, which is why
	 // the child views are looked up on each call.
	 convertView.setTag(jsonObject);
	 return convertView;
	}

}
