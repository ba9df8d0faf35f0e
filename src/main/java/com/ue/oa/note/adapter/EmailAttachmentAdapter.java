/*
 * Feeds a list of attachment JSON objects into rows that show each attachment's name, size and a
 * type icon chosen from the name. The constructor trims the caller's list and gets an inflater
 * from the reading activity. getView then recycles rows through a Holder kept in the row tag. The
 * row and its menu icon both report clicks to that same activity, which tells them apart by tag:
 * the row carries its position and the menu icon carries the attachment's JSON object.
 */
package com.ue.oa.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.email.util.AttachmentTypeHelper;
import com.ue.oa.note.activity.NoteReadActivity;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONObject;

public class EmailAttachmentAdapter extends BaseAdapter{

	private NoteReadActivity emailReadActivity;
	private List<JSONObject> jsonObjects;
	private LayoutInflater	inflater;
	private Holder holder;
	private static ResourceUtils utils=ResourceUtils.getInstance();
	
	public EmailAttachmentAdapter(NoteReadActivity emailReadActivity,
			List<JSONObject> jsonObjects) {
		this.emailReadActivity=emailReadActivity;
		this.jsonObjects=jsonObjects;
		// With more than two entries, the first two are dropped from the caller's own list. Index
		// 1 is removed before index 0 so that the second call still hits the original first entry.
		// A list of two or fewer entries is kept whole.
		if(this.jsonObjects.size()>2){
			this.jsonObjects.remove(1);
			this.jsonObjects.remove(0);
		}
		
		inflater=(LayoutInflater) this.emailReadActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return jsonObjects!=null?jsonObjects.size():0;
	}

	@Override
	public Object getItem(int position) {
		return jsonObjects!=null?jsonObjects.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated only when there is none to recycle; otherwise the Holder stored
		// in the row's tag spares the view lookups.
		if( convertView==null ){
			convertView=inflater.inflate(utils.getLayoutId(R.layout.email_attachment_item), parent, false);
			holder=new Holder();
			holder.attachmentName=(TextView) convertView.findViewById(utils.getViewId(R.id.attachment_name));
			holder.attachmentSize=(TextView) convertView.findViewById(utils.getViewId(R.id.attachment_size));
			holder.emailImg=(ImageView) convertView.findViewById(utils.getViewId(R.id.icon));
			holder.attachmentMenu=(ImageView) convertView.findViewById(utils.getViewId(R.id.attachment_menu));
			holder.attachmentItem=(RelativeLayout) convertView.findViewById(utils.getViewId(R.id.attachmentItem));
			
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		
		JSONObject jsonObject=null;
		if(jsonObjects!=null){
			jsonObject=jsonObjects.get(position);
		}
		
		String attachmentName=JSONHelper.getString(jsonObject, "attachmentName");
		holder.attachmentName.setText(attachmentName);
		holder.attachmentSize.setText(JSONHelper.getString(jsonObject, "attachmentSize"));
		AttachmentTypeHelper.changeTypeImg(holder.emailImg,attachmentName);
		
		holder.attachmentMenu.setOnClickListener(emailReadActivity);
		holder.attachmentMenu.setTag(jsonObject);
		holder.attachmentItem.setOnClickListener(emailReadActivity);
		holder.attachmentItem.setTag(position);
		
		return convertView;
	}
	
	static class Holder{
		TextView attachmentName;
		TextView attachmentSize;
		ImageView  emailImg;
		ImageView attachmentMenu;
		RelativeLayout attachmentItem;
	}

}
