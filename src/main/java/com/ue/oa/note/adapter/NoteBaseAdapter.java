/*
 * Binds note list rows for a NoteBaseFragment: sender name, avatar, time, content text, an
 * optional selection checkbox and a status label. getView inflates a fresh row on every call and
 * fills it from the JSON object at that position. It makes the fragment the click and long-click
 * listener for the content and the click listener for the checkbox. The fragment reads back what
 * it needs from view tags: the checkbox holds the row position, and the content holds a NoteStatus
 * built from the position and the note's statusValue. Checkbox visibility follows the fragment's
 * showCheckBox flag at bind time.
 */
package com.ue.oa.note.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.note.entity.NoteStatus;
import com.ue.oa.note.fragment.NoteBaseFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import xsf.util.StringHelper;

public class NoteBaseAdapter extends BaseAdapter{

	private NoteBaseFragment fragment;
	private List<JSONObject> jsonObjects=new ArrayList<JSONObject>();
	private LayoutInflater	inflater;
	private Holder holder=null;
	/**
	 * The statusValue that marks a note as finished; a match turns off both the reply and the
	 * finish flags in NoteStatus.
	 */
	public static String NOTE_STAUS_FINISH="3";
	private UserIconDownload imageDownloader=null;
	private static ResourceUtils utils=ResourceUtils.getInstance();

	public NoteBaseAdapter(NoteBaseFragment fragment,List<JSONObject> jsonObjects) {
		this.fragment=fragment;
		this.jsonObjects=jsonObjects;
		
		inflater= LayoutInflater.from(this.fragment.getActivity());
		imageDownloader=new UserIconDownload(fragment.getActivity());
	}

	@Override
	public int getCount() {
		return jsonObjects !=null?jsonObjects.size():0;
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

		// Rows are never recycled, so the texts, bold state and visibility set below always start
		// from the layout defaults.
		convertView=inflater.inflate(utils.getLayoutId(R.layout.note_list_item), parent, false);
		holder=new Holder();
		holder.itemCheckBox=(CheckBox) convertView.findViewById(utils.getViewId(R.id.itemCheckBox));
		holder.itemLinearLayout=(LinearLayout) convertView.findViewById(utils.getViewId(R.id.itemLinearLayout));
		holder.itemsUserIcon=(ImageView) convertView.findViewById(utils.getViewId(R.id.itemsUserIcon));
		holder.itemsName=(TextView) convertView.findViewById(utils.getViewId(R.id.itemsName));
		holder.itemsAttachmentIcon=(ImageView) convertView.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
		holder.itemsAttentionIcon=(ImageView) convertView.findViewById(utils.getViewId(R.id.itemsAttentionIcon));
		holder.itemsTime=(TextView) convertView.findViewById(utils.getViewId(R.id.itemsTime));
		holder.itemsContent=(TextView) convertView.findViewById(utils.getViewId(R.id.itemsContent));
		//显示状态
		holder.status = (TextView) convertView.findViewById(utils.getViewId(R.id.note_status));
		convertView.setTag(holder);

		JSONObject obj=jsonObjects.get(position);
		Dictionary dic = new Dictionary();
		dic.put("id", JSONHelper.getString(obj, "id"));
		dic.put("formId", JSONHelper.getString(obj, "formId"));
		dic.put("info_id", JSONHelper.getString(obj, "info_id"));
		dic.put("type", JSONHelper.getString(obj, "type"));
		dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
		dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
		dic.put("pid", JSONHelper.getString(obj, "pid"));
		dic.put("status", JSONHelper.getString(obj, "status"));
		dic.put("statusValue", JSONHelper.getString(obj, "statusValue"));
		String userIcon=JSONHelper.getString(obj, "userIcon");
		holder.itemsName.setText(JSONHelper.getString(obj, "name"));
		holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
		holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));
		holder.itemCheckBox.setTag(JSONHelper.getString(obj, "id"));
		holder.itemCheckBox.setChecked(JSONHelper.getBoolean(obj, "isChecked"));
		// Attention and attachment icons are always hidden in this list.
		holder.itemsAttentionIcon.setVisibility(View.GONE);
		holder.itemsAttachmentIcon.setVisibility(View.GONE);

		// Relative avatar paths are prefixed with the server base URL; fully qualified URLs are
		// used as they are.
		if(!Utils.isQualifiedUrl(userIcon)){
			userIcon=ASFApplication.SERVER_BASE_URL+userIcon;
		}
		imageDownloader.display(holder.itemsUserIcon, userIcon);
        // This branch only decides visibility. The checked state it sets is overwritten just
        // below, so the final state always comes from the object's isChecked value.
        if(fragment.showCheckBox)
        {
        	holder.itemCheckBox.setVisibility(View.VISIBLE);
        	holder.itemCheckBox.setChecked(false);
        }
        else
        {
        	 holder.itemCheckBox.setVisibility(View.GONE);
        }
        //设置CheckBox的显示状态
        if(JSONHelper.getBoolean(obj, "isChecked"))
        {
        	holder.itemCheckBox.setChecked(true);
        }
        else
        {
        	holder.itemCheckBox.setChecked(false);
        }
	//显示状态
	if(StringHelper.isNotNullAndEmpty(JSONHelper.getString(obj, "status")))
	{
		// In the 南京 domain the numeric status drives the look, with 1 as the default when it
		// cannot be read. A status of 0 draws the content in fake bold, 2 shows 【已回复】, 3 shows
		// 【办结】, and any other value leaves the label empty. In other domains the raw status string
		// is shown as it is.
		if(Feature.JIANGSU_TOBACCO_DOMAIN.equals("南京")){
			if(JSONHelper.getInt(obj, "status",1)==0)
			{
				holder.itemsContent.getPaint().setFakeBoldText(true);
			}
			else
			{
				holder.itemsContent.getPaint().setFakeBoldText(false);
				if(JSONHelper.getInt(obj, "status",1)==2)
				{
					holder.status.setText("【已回复】");
				}else if(JSONHelper.getInt(obj, "status",1)==3){
					holder.status.setText("【办结】");
				}
			}
		}else{
			holder.status.setText(JSONHelper.getString(obj, "status"));
		}
	}
		holder.itemsContent.setOnLongClickListener(fragment);
		holder.itemsContent.setOnClickListener(fragment);
		holder.itemCheckBox.setOnClickListener(fragment);
		
		String typeValue = "";
		boolean isReply = true;
		boolean isFinish = true;
		// Both flags default to true and only a statusValue of exactly "3" clears them. For
		// example, "3" gives NoteStatus(position,false,false), while "2" or an empty value gives
		// NoteStatus(position,true,true).
		typeValue=JSONHelper.getString(obj, "statusValue","");
		if(StringHelper.isNotNullAndEmpty(typeValue)){
			if(NOTE_STAUS_FINISH.equals(typeValue)){
				isReply = false;
				isFinish = false;
			}
		}
		NoteStatus noteStatus = new NoteStatus(position,isReply,isFinish);
		holder.itemsContent.setTag(noteStatus);
		// Replaces the note id set earlier as the checkbox tag, so the fragment receives the row
		// position instead.
		holder.itemCheckBox.setTag(position);

		return convertView;
	}

	static class Holder{
		LinearLayout itemLinearLayout;
		CheckBox itemCheckBox;
		ImageView itemsUserIcon;
		TextView itemsName;
		ImageView itemsAttachmentIcon;
		ImageView itemsAttentionIcon;
		TextView itemsTime;
		TextView itemsContent;
		TextView status;//状态
	}

}
