/*
 * Builds rows for a notice list from JSON records and wires each row's clicks back to the owning
 * NoticeFragment, which acts as the click listener. Rows are recycled through a ViewHolder kept in
 * the row tag, so every bind resets all state that could vary between records. The content view
 * carries a Dictionary of the record's identifiers, and the checkbox carries the record id, so the
 * fragment can tell which item was tapped. Sender icons are loaded through a UserIconDownload
 * created from the fragment's activity.
 */
package com.ue.oa.oa.adapter;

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
import com.ue.oa.oa.fragment.NoticeFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONObject;

public class NoticeListAdapter extends BaseAdapter {
	private NoticeFragment historyFragment;
	private LayoutInflater inflater;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private List<JSONObject> data;
	private UserIconDownload imageDownloader = null;
 
	public NoticeListAdapter(NoticeFragment historyFragment,
			List<JSONObject> data) {
		this.historyFragment = historyFragment;
		this.data = data;
		inflater = (LayoutInflater) historyFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new UserIconDownload(historyFragment.getActivity());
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
		ViewHolder holder;

		// A new row is inflated and its widgets looked up only when there is nothing to recycle.
		// Otherwise the holder saved in the recycled row's tag is reused, which avoids repeated
		// findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(
					utils.getLayoutId(R.layout.oa_focus_list_item), parent,
					false);

			holder = new ViewHolder();
			holder.itemCheckBox = (CheckBox) convertView.findViewById(utils
					.getViewId(R.id.itemCheckBox));
			holder.itemLinearLayout = (LinearLayout) convertView
					.findViewById(utils.getViewId(R.id.itemLinearLayout));
			holder.itemsUserIcon = (ImageView) convertView.findViewById(utils
					.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) convertView.findViewById(utils
					.getViewId(R.id.itemsName));
			holder.itemsAttachmentIcon = (ImageView) convertView
					.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsAttentionIcon = (ImageView) convertView
					.findViewById(utils.getViewId(R.id.itemsAttentionIcon));
			holder.itemsTime = (TextView) convertView.findViewById(utils
					.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) convertView.findViewById(utils
					.getViewId(R.id.itemsContent));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj = data.get(position);

		// A fresh Dictionary is built for each bind, so a recycled row never carries the previous
		// record's ids. Its keys are read back from the content view's tag when it is clicked.
		Dictionary dic = new Dictionary();
		dic.put("id", JSONHelper.getString(obj, "id"));
		dic.put("formId", JSONHelper.getString(obj, "formId"));
		dic.put("info_id", JSONHelper.getString(obj, "info_id"));
		dic.put("type", JSONHelper.getString(obj, "type"));
		dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
		dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
		dic.put("pid", JSONHelper.getString(obj, "pid"));

		String userIcon = JSONHelper.getString(obj, "userIcon");
		holder.itemsName.setText(JSONHelper.getString(obj, "name"));
		holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
		holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));

		holder.itemsContent.setTag(dic);
		holder.itemsContent.setOnClickListener(historyFragment);

		// The checkbox tag is the record id, and its checked state is restored from "isChecked" on
		// every bind, so selections survive scrolling as long as the records are updated.
		holder.itemCheckBox.setTag(JSONHelper.getString(obj, "id"));
		holder.itemCheckBox.setChecked(JSONHelper.getBoolean(obj, "isChecked"));

		// Both status icons are always hidden here. They must be hidden explicitly because a
		// recycled row keeps whatever visibility it last had.
		holder.itemsAttentionIcon.setVisibility(View.GONE);
		holder.itemsAttachmentIcon.setVisibility(View.GONE);

		// A status of 1 draws the content in fake bold, and any other value, or a missing one,
		// clears it. Both branches are needed because the Paint belongs to a reused TextView.
		if (JSONHelper.getInt(obj, "status", 0) == 1) {
			holder.itemsContent.getPaint().setFakeBoldText(true);
		} else {
			holder.itemsContent.getPaint().setFakeBoldText(false);
		}

		// A relative icon path is prefixed with the server base URL; for example, "/photo/1.png"
		// becomes SERVER_BASE_URL + "/photo/1.png". Values that already pass Utils.isQualifiedUrl
		// are used unchanged.
		if (!Utils.isQualifiedUrl(userIcon)) {
			userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
		}

		imageDownloader.display(holder.itemsUserIcon, userIcon);
		holder.itemCheckBox.setOnClickListener(historyFragment);

		// The checkbox column follows the fragment's isHaveCheckBox flag as it stands at bind
		// time, so a change to the flag shows only on rows that are bound again.
		if (historyFragment.isHaveCheckBox) {
			holder.itemCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.itemCheckBox.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		CheckBox itemCheckBox;
		LinearLayout itemLinearLayout;
		ImageView itemsUserIcon;
		TextView itemsName;
		ImageView itemsAttachmentIcon;
		ImageView itemsAttentionIcon;
		TextView itemsTime;
		TextView itemsContent;
	}

}
