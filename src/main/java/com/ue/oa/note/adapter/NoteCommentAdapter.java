/*
 * Lists the comments of a note in the reading activity, each with the commenter's avatar, name,
 * time and text, plus an attachment icon when the comment carries documents. The constructor drops
 * the first entry of the caller's list, and getView recycles rows through a ViewHolder stored in
 * the row tag. Tapping the attachment icon calls the activity's click listener, with the comment's
 * documents array as the icon's tag.
 */
package com.ue.oa.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.note.activity.NoteReadActivity;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteCommentAdapter extends BaseAdapter{
	
	private NoteReadActivity filesFragment;
	private List<JSONObject> data;
	private LayoutInflater	inflater;
	private UserIconDownload imageDownloader=null;
	
	private static ResourceUtils utils=ResourceUtils.getInstance();

	public NoteCommentAdapter(NoteReadActivity filesFragment,
			List<JSONObject> data) {
		this.filesFragment=filesFragment;
		this.data=data;
		// The first entry is removed from the caller's own list, so any other holder of that list
		// sees it shrink too.
		if(this.data!=null){
			this.data.remove(0);
		}
		inflater=(LayoutInflater)filesFragment.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader=new UserIconDownload(filesFragment);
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
		ViewHolder holder=null;
		
		// Child view lookups happen only when a row is first inflated.
		if(convertView==null){
			convertView=inflater.inflate(utils.getLayoutId(R.layout.file_list_comment_item), parent, false);
			holder=new ViewHolder();
			holder.comment=(LinearLayout) convertView.findViewById(utils.getViewId(R.id.comment));
			holder.commentUserIcon=(ImageView) convertView.findViewById(utils.getViewId(R.id.commentUserIcon));
			holder.commentAttachmentIcon=(ImageView) convertView.findViewById(utils.getViewId(R.id.commentAttachmentIcon));
			holder.commentName=(TextView) convertView.findViewById(utils.getViewId(R.id.commentName));
			holder.commentTime=(TextView) convertView.findViewById(utils.getViewId(R.id.commentTime));
			holder.commentContent=(TextView) convertView.findViewById(utils.getViewId(R.id.commentContent));
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		JSONObject obj=data.get(position);
		String userIcon=JSONHelper.getString(obj, "userIcon");
		holder.commentName.setText(JSONHelper.getString(obj, "name"));
		holder.commentTime.setText(JSONHelper.getString(obj, "time"));
		holder.commentContent.setText(JSONHelper.getString(obj, "itemsContent"));
		JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
		// The icon is shown only for a non-empty documents array. The else branch matters because
		// a recycled row may still show the icon from an earlier comment.
		if(documents!=null&&documents.length()!=0){
			holder.commentAttachmentIcon.setVisibility(View.VISIBLE);
			holder.commentAttachmentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));
			holder.commentAttachmentIcon.setTag(documents);
			holder.commentAttachmentIcon.setOnClickListener(filesFragment);
		}else{
			holder.commentAttachmentIcon.setVisibility(View.GONE);
		}
		
		// Relative avatar paths get the server base URL prepended before the downloader loads the
		// image into the icon view.
		if(!Utils.isQualifiedUrl(userIcon)){
			userIcon=ASFApplication.SERVER_BASE_URL+userIcon;
		}
		imageDownloader.display(holder.commentUserIcon, userIcon);
		
		return convertView;
	}

	static class ViewHolder{
		LinearLayout comment;
		ImageView commentUserIcon;
		ImageView commentAttachmentIcon;
		TextView commentName;
		TextView commentTime;
		TextView commentContent;
	}
}
