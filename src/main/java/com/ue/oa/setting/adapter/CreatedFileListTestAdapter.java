/*
 * Binds the JSONObject rows of CreatedFileTestFragment into the oa_focus_list_item layout, reusing
 * convertView and the ViewHolder kept in its tag. Each row shows name, time and itemsContent and
 * loads the user icon through UserIconDownload. The content text is tagged with a Dictionary of
 * the row's ids and the attachment icon with its documents array, and both use the fragment as
 * click listener.
 */
package com.ue.oa.setting.adapter;

import android.content.Context;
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
import com.ue.oa.setting.fragment.CreatedFileTestFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatedFileListTestAdapter extends BaseAdapter {

	static class ViewHolder {
		LinearLayout itemLinearLayout;
		ImageView itemsUserIcon;
		TextView itemsName;
		ImageView itemsUrgentIcon;
		ImageView itemsAttachmentIcon;
		ImageView itemsAttentionIcon;
		TextView itemsTime;
		TextView itemsContent;
		CheckBox itemCheckBox;
	}

	private CreatedFileTestFragment historyFragment;
	private List<JSONObject> data;
	private LayoutInflater inflater;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private UserIconDownload imageDownloader = null;

	/**
	 * A shared field reassigned on each getView call; it holds the holder of the row currently
	 * being bound.
	 */
	ViewHolder holder;

	public CreatedFileListTestAdapter(CreatedFileTestFragment myFoundFileFragment,
			List<JSONObject> data) {
		this.historyFragment = myFoundFileFragment;
		this.data = data;
		inflater = (LayoutInflater) myFoundFileFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new UserIconDownload(myFoundFileFragment.getActivity());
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

		// Inflation and the findViewById lookups happen only when no recycled view is supplied. A
		// recycled view brings back its holder from the tag set below.
		if (convertView == null) {

			convertView = inflater.inflate(utils.getLayoutId(R.layout.oa_focus_list_item), parent, false);

			holder = new ViewHolder();

			holder.itemLinearLayout = (LinearLayout) convertView.findViewById(utils.getViewId(R.id.itemLinearLayout));

			holder.itemsUserIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsUserIcon));

			holder.itemsName = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsName));

			holder.itemsUrgentIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsUrgentIcon));

			holder.itemsAttachmentIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));

			holder.itemsAttentionIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsAttentionIcon));

			holder.itemsTime = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsTime));

			holder.itemsContent = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsContent));

			// Hidden once when the row is created; nothing in this adapter shows it again.
			holder.itemsAttentionIcon.setVisibility(View.GONE);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj = data.get(position);

		// These are the keys the fragment reads back from the content view's tag on click; the
		// JSON key formid is stored under formId.
		Dictionary dic = new Dictionary();
		dic.put("id", JSONHelper.getString(obj, "id"));
		dic.put("formId", JSONHelper.getString(obj, "formid"));
		dic.put("info_id", JSONHelper.getString(obj, "info_id"));
		dic.put("type", JSONHelper.getString(obj, "type"));
		dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
		dic.put("ginfos_status", JSONHelper.getString(obj, "ginfos_status"));
		dic.put("pid", JSONHelper.getString(obj, "pid"));
		dic.put("pnid", JSONHelper.getString(obj, "pnid"));
		dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
		dic.put("wfId", JSONHelper.getString(obj, "wfId"));

		String userIcon = JSONHelper.getString(obj, "userIcon");

		// Every text, tag and listener is rebound on each call, because a recycled view still
		// carries the previous row's values.
		holder.itemsName.setText(JSONHelper.getString(obj, "name"));
		holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
		holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));
		holder.itemsContent.setTag(dic);
		holder.itemsContent.setOnClickListener(historyFragment);

		// 点击附件事件
		JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
		if (documents != null && documents.length() != 0) {
			holder.itemsAttachmentIcon.setVisibility(View.GONE);
			holder.itemsAttachmentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));

			holder.itemsAttachmentIcon.setTag(documents);
			holder.itemsAttachmentIcon.setOnClickListener(historyFragment);
		} else {
			holder.itemsAttachmentIcon.setVisibility(View.GONE);
		}
		// Paths that are not qualified URLs are resolved against SERVER_BASE_URL before download;
		// qualified URLs are used as they are.
		if (!Utils.isQualifiedUrl(userIcon))
			userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
		imageDownloader.display(holder.itemsUserIcon, userIcon);

		return convertView;
	}
}
