/*
 * Renders the opinion history list of an XFormOpinionFragment. Each JSON entry is either a blank
 * filler row or an opinion row with author icon, name, time, text, an attachment icon, an optional
 * handwriting image and, under one project flag, a nested voice list. Rows are inflated fresh on
 * every call and never recycled. Clicks on the text, the attachment icon and the handwriting image
 * all go to the fragment, which reads the data from the clicked view's tag: a Dictionary, the
 * documents JSONArray, or the image URL.
 */
package com.ue.oa.xform.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.setting.util.ImageDownload;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.fragment.XFormOpinionFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;

public class XFormOpinionAdapter extends BaseAdapter {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Overwritten on each getView, so it refers only to the most recently built row.
	 */
	ViewHolder holder;
	private LayoutInflater inflater;
	private UserIconDownload iconDownloader = null;
	private ImageDownload imageDownload = null;
	private List<JSONObject> data;
	private XFormOpinionFragment historyFragment;
	// 空白页高度
	private int blankViewHeight;
	/**
	 * Not used by this adapter's own rows. They are passed to OpinionVoiceAdapter, which uses them
	 * to decide where the delete control appears.
	 */
	private String pnid;
	private String pid;
	private Bundle requestExtras;

	public XFormOpinionAdapter(XFormOpinionFragment xFormOpinionFragment, List<JSONObject> data , String pnid , String pid , Bundle requestExtras) {
		historyFragment = xFormOpinionFragment;
		this.pnid = pnid;
		this.pid = pid;
		this.data = data;
		// Uses getActivity, so the fragment must be attached when the adapter is built.
		inflater = (LayoutInflater) xFormOpinionFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iconDownloader = new UserIconDownload(xFormOpinionFragment.getActivity());
		imageDownload = new ImageDownload(xFormOpinionFragment.getActivity());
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
		JSONObject obj = data.get(position);
		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
		
		if (isBlankView) {
			convertView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
			// The row height is blankViewHeight minus 95, so a height of 600 gives a 505-pixel
			// row.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, blankViewHeight - 95);
			convertView.setLayoutParams(lp);
		}
		else{
			// convertView is ignored: a fresh layout is inflated each time, because the list mixes
			// two row layouts.
			convertView = inflater.inflate(utils.getLayoutId(R.layout.oa_opinion_list_item), parent, false);
		
			holder = new ViewHolder();
			holder.itemLinearLayout = (LinearLayout) convertView.findViewById(utils.getViewId(R.id.itemLinearLayout));
			holder.itemsUserIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsName));
			holder.itemsAttentionIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsAttentionIcon));
			holder.itemsAttachmentIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsTime = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsContent));
			holder.writeImage = (ImageView)convertView.findViewById(utils.getViewId(R.id.writeImage));
			holder.voiceListView = (ListView)convertView.findViewById(utils.getViewId(R.id.voiceListView));
			convertView.setTag(holder);

			if (Feature.FEATURE_BIG_FONT) {
				int size = historyFragment.getResources().getDimensionPixelSize(utils.getDimenId(R.dimen.text_size_l));
				holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
			
			// Carries the entry's ids, type and text to the fragment's click handler through the
			// content view's tag.
			Dictionary dic = new Dictionary();
			dic.put("id", JSONHelper.getString(obj, "id"));
			dic.put("formId", JSONHelper.getString(obj, "formId"));
			dic.put("info_id", JSONHelper.getString(obj, "info_id"));
			dic.put("type", JSONHelper.getString(obj, "type"));
			dic.put("itemsContent",JSONHelper.getString(obj, "itemsContent"));
			//语音意见列表
			if (Project.PROJECT_NMG_BGT_ZWJST) {
				JSONArray array = JSONHelper.getJSONArray(obj, "commentVoice");
				if (array != null && array.length() > 0) {
					holder.voiceListView.setVisibility(View.VISIBLE);
					List<JSONObject> list = new ArrayList<JSONObject>();
					// Copies the commentVoice array into a list for the nested adapter, which is
					// built anew for each row.
					ArrayHelper.add(list, array);
					OpinionVoiceAdapter adapter = new OpinionVoiceAdapter(historyFragment, list, pnid, pid);
					holder.voiceListView.setAdapter(adapter);
				}else{
					holder.voiceListView.setVisibility(View.GONE);
				}
				
			}
			
			final String userIcon = JSONHelper.getString(obj, "userIcon");
			holder.itemsName.setText(JSONHelper.getString(obj, "name"));
			holder.itemsTime.setText(JSONHelper.getString(obj, "time")); 
			holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));
			holder.itemsContent.setTag(dic);
			holder.itemsContent.setOnClickListener(historyFragment);
			
			holder.itemsAttentionIcon.setVisibility(View.GONE);
			
			JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
			// The icon appears only for a non-empty documents array, and the array itself becomes
			// the click tag.
			if (documents != null && documents.length() != 0) {
				holder.itemsAttachmentIcon.setVisibility(View.VISIBLE);
				holder.itemsAttachmentIcon.setTag(documents);
				holder.itemsAttachmentIcon.setOnClickListener(historyFragment);
			} else {
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
			}
			
			String url = userIcon;
			// A value that is not a full URL is treated as a path and prefixed with
			// ASFApplication.SERVER_BASE_URL. For example, "icons/u1.png" becomes the base URL
			// followed by "icons/u1.png".
			if (!Utils.isQualifiedUrl(userIcon)) {
				url = ASFApplication.SERVER_BASE_URL + userIcon;
			}
			iconDownloader.display(holder.itemsUserIcon, url);
			
			//是否包含手写文件
			final boolean hasHandWrite = JSONHelper.getBoolean(obj, "hasHandWrite", false);
			if(hasHandWrite){
				// These locals shadow the adapter's fields. The handwriting URL is built from the
				// entry's own pid, pnid and time.
				String pid = JSONHelper.getString(obj, "pid", "");
				String pnid = JSONHelper.getString(obj, "pnid", "");
				holder.writeImage.setVisibility(View.VISIBLE);
				String time = JSONHelper.getString(obj, "time", "");
				url = EzwebClient.getHandWritePicDownloadUrl(pid, pnid, time, requestExtras);
			    imageDownload.display(holder.writeImage, url);
			    holder.writeImage.setOnClickListener(historyFragment);
			    // The same URL that loads the image is stored as the tag, so the fragment can open
			    // it on click.
			    holder.writeImage.setTag(url);
			}else{
				holder.writeImage.setVisibility(View.GONE);
			}	
		}
		return convertView;
	}

	public void setBlankViewHeight(int blankViewHeight) {
		this.blankViewHeight = blankViewHeight;
	}

	static class ViewHolder { 
		LinearLayout itemLinearLayout;
		CheckBox itemCheckBox;
		ImageView itemsUserIcon;
		TextView itemsName;
		ImageView itemsAttentionIcon;
		ImageView itemsAttachmentIcon;
		TextView itemsTime;
		TextView itemsContent;
		ImageView writeImage;
		ListView voiceListView;
	}
}
