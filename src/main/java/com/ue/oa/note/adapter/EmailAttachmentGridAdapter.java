/*
 * Shows one page of a two-per-page attachment grid in the compose screen, picking that page's
 * entries from the full list and drawing an icon and label for each. The constructor copies out at
 * most two JSON objects for the 1-based page number. getView classifies each attachment by file
 * extension and writes a numeric "type" and the entry's index in the full list back into the
 * shared JSON object. The cell's tag is that object and the compose activity is its click
 * listener, so the activity receives the enriched attachment data.
 */
package com.ue.oa.note.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.note.activity.NoteComposeActivity;
import com.ue.oa.util.AttachmentHelper;
import com.ue.oa.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import xsf.util.StringHelper;

public class EmailAttachmentGridAdapter extends BaseAdapter{
	
	private Holder holder;
	private List<JSONObject> list=new ArrayList<JSONObject>();
	/**
	 * 1-based page number; a page of 0 or below gives an empty grid.
	 */
	private int nowPage;
	private NoteComposeActivity emailComposeActivity;

	private static ResourceUtils utils=ResourceUtils.getInstance();

	public EmailAttachmentGridAdapter(NoteComposeActivity emailComposeActivity,List<JSONObject> list,int nowPage) {
		this.emailComposeActivity=emailComposeActivity;
		this.nowPage=nowPage;
		// Page n takes indices 2n-2 and 2n-1, and the second is added only when the list holds at
		// least 2n entries. For example, with 5 entries page 3 gets index 4 alone, because 5-6 is
		// -1.
		if(nowPage>0){
			JSONObject object1= list.get(2*nowPage-2);
			this.list.add(object1);
			if((list.size()-2*nowPage)>-1){
				JSONObject object2= list.get(2*nowPage-1);
				this.list.add(object2);
			}
		}
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			// No convertView recycling: every call inflates a new cell, so no state from an
			// earlier bind needs resetting.
			convertView= LayoutInflater.from(emailComposeActivity).inflate(utils.getLayoutId(R.layout.email_attachment_grid_item), null);
			
			holder=new Holder();
			holder.img=(ImageView) convertView.findViewById(utils.getViewId(R.id.email_file_img));
			holder.name=(TextView) convertView.findViewById(utils.getViewId(R.id.email_file_name));
			convertView.setTag(holder);
			
			JSONObject jsonObject=list.get(position);
			if(jsonObject!=null){
			
				String name=JSONHelper.getString(jsonObject, "name");
				
				holder.name.setText(name);
				String displayName=name;
				// Lower-casing with a fixed locale makes the extension checks case-insensitive,
				// while displayName keeps the original spelling for the label.
				name=name.toLowerCase(Locale.ENGLISH);
				if(name.endsWith(".txt")){
					JSONHelper.put(jsonObject, "type", 6);
					holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_text));
				}else if(name.endsWith(".apk")){
					JSONHelper.put(jsonObject, "type", 6);
					holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_apk));
				}else if(name.endsWith(".excel")){
					holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_excel));
					JSONHelper.put(jsonObject, "type", 6);
				}else if(AttachmentHelper.isHaveEnds(name,".png,.bmp,.gif,.jpg,.jpeg,.swf")){
					JSONHelper.put(jsonObject, "type", 2);
					String bitmapPath=JSONHelper.getString(jsonObject, "bitmapPath");
					
					// A path that is set but whose file is missing leaves the cell with neither
					// bitmap nor background. An empty path falls back to the generic image icon,
					// as does a decode that throws.
					if(StringHelper.isNotNullAndEmpty(bitmapPath)){
						File file=new File(bitmapPath);
						if(file.exists()){
							try{
								Bitmap bitmap=BitmapFactory.decodeFile(bitmapPath);
								holder.img.setImageBitmap(bitmap);
							}catch(Exception e){
								holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_img));
							}
						}
					}else{
						holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_img));
					}
				}else if(name.endsWith(".pdf")){
					JSONHelper.put(jsonObject, "type", 6);
					holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_pdf));
				}else if(name.endsWith(".ppt")){
					JSONHelper.put(jsonObject, "type", 6);
					holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_ppt));
				}else if(AttachmentHelper.isHaveEnds(name,".mp4,.rmvb,.avi,.wmv,.3gp,.mkv,.flv")){
					JSONHelper.put(jsonObject, "type", 5);
					holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_video_big));
				}else if(AttachmentHelper.isHaveEnds(name,".mp3,.wav")){
					JSONHelper.put(jsonObject, "type", 3);
					holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_voice));
				}else if(name.endsWith(".word")){
					JSONHelper.put(jsonObject, "type", 6);
					holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_word));
				}else if(AttachmentHelper.isHaveEnds(name,".zip,.rar,.iso")){
					JSONHelper.put(jsonObject, "type", 6);
					holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_zip));
				}else if(name.endsWith(".vcard")){
					JSONHelper.put(jsonObject, "type", 7);
					// Only the text before the first dot is shown, so "Ann.vcard" is labelled
					// "Ann".
					holder.name.setText(displayName.split("[.]")[0]);
					holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_vcard_big));
				}else if(name.endsWith(".location")){//位置文件
					String split = displayName.split("[.]")[0];
					// An empty or literal "null" base name is replaced by the fixed label 位置.
					if(StringHelper.isNullOrEmpty(split)||"null".equalsIgnoreCase(split)){
						split="位置";
					}
					holder.name.setText(split);
					JSONHelper.put(jsonObject, "type", 8);
					holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_location_big));
				}else{
					holder.img.setBackgroundResource(utils.getDrawableId(R.drawable.email_file));
					JSONHelper.put(jsonObject, "type", 6);
				}
		}
			// Converts the grid position back to the index in the full list: page 2, position 1
			// gives (2-1)*2+1 = 3.
			JSONHelper.put(jsonObject, "position", (nowPage-1)*2+position);
			// This replaces the Holder set above as the tag, so the click handler receives the
			// JSON object rather than the holder.
			convertView.setTag(jsonObject);
			convertView.setOnClickListener(emailComposeActivity);
		
		
		return convertView;
	}
	
	static class Holder{
		TextView name;
		ImageView  img;
	}

}
