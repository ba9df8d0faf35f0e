/*
 * Turns a list of JSONObject records into rows showing a user icon, a name, a time and content
 * text, for a XFormBusinessPriceFragment. getView inflates a row only once and caches its child
 * views in a ViewHolder stored as the row's tag. It then fills those views from the object's
 * string fields. The content text gets a Dictionary of the record's key fields as its tag and
 * sends clicks to the fragment. This way a click hands over the record's keys, not just a list
 * position.
 */
package com.ue.oa.demo.adapter;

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
import com.ue.oa.demo.fragment.XFormBusinessPriceFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONObject;

public class XFormBusinessPriceAdapter extends BaseAdapter {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Built once from the fragment's Activity and shared by every row to load user avatars.
	 */
	private UserIconDownload imageDownloader = null;
	private XFormBusinessPriceFragment historyFragment;
	private LayoutInflater inflater;
	private List<JSONObject> data;

	/**
	 * The constructor calls getActivity() on the fragment, so the fragment must be attached when
	 * the adapter is created.
	 */
	public XFormBusinessPriceAdapter(XFormBusinessPriceFragment xFormOpinionFragment,
			List<JSONObject> data2) {
		this.historyFragment = xFormOpinionFragment;
		this.data = data2;
		this.inflater = (LayoutInflater) xFormOpinionFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageDownloader = new UserIconDownload(xFormOpinionFragment
				.getActivity());
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the views of the row being bound right now. getView assigns it on every call before
	 * using it.
	 */
	ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its children are looked up once, then the holder is saved in
		// the row's tag. A recycled row gets its holder back from the tag, so findViewById is not
		// run again.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					utils.getLayoutId(R.layout.oa_opinion_list_item), parent,
					false);
			holder = new ViewHolder();
			holder.itemLinearLayout = (LinearLayout) convertView
					.findViewById(utils.getViewId(R.id.itemLinearLayout));
			holder.itemsUserIcon = (ImageView) convertView
					.findViewById(utils.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) convertView.findViewById(utils
					.getViewId(R.id.itemsName));
			holder.itemsAttentionIcon = (ImageView) convertView
					.findViewById(utils.getViewId(R.id.itemsAttentionIcon));
			holder.itemsAttachmentIcon = (ImageView) convertView
					.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsTime = (TextView) convertView.findViewById(utils
					.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) convertView.findViewById(utils
					.getViewId(R.id.itemsContent));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = this.data.get(position);
		// A new Dictionary is built on every bind from six fields of the JSON record. It becomes
		// the content view's tag, so the click listener receives this record's id, formId,
		// moduleId, info_id, type and itemsContent.
		Dictionary dic = new Dictionary();
		dic.put("id", JSONHelper.getString(obj, "id"));
		dic.put("formId", JSONHelper.getString(obj, "formId"));
		dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
		dic.put("info_id", JSONHelper.getString(obj, "info_id"));
		dic.put("type", JSONHelper.getString(obj, "type"));
		dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
		
		String userIcon = JSONHelper.getString(obj, "userIcon");

		holder.itemsName.setText(JSONHelper.getString(obj, "name"));
		holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
		holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));
		// The tag and listener are set again on every bind, so a recycled row never reports the
		// record it showed before.
		holder.itemsContent.setTag(dic);
		holder.itemsContent.setOnClickListener(this.historyFragment);

		// Both icons are hidden on every bind whatever the data holds, so no row, recycled or new,
		// ever shows them.
		holder.itemsAttentionIcon.setVisibility(View.GONE);
		holder.itemsAttachmentIcon.setVisibility(View.GONE);

		// A userIcon that is not a qualified URL gets SERVER_BASE_URL in front of it. For example,
		// "u/7.png" becomes SERVER_BASE_URL + "u/7.png".
		if (!Utils.isQualifiedUrl(userIcon)) {
			userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
		}
		this.imageDownloader.display(holder.itemsUserIcon,
				userIcon);
		return convertView;
	}

	/**
	 * The child views of one inflated row, stored in the row's tag so getView can reuse them.
	 */
	static class ViewHolder {
		LinearLayout itemLinearLayout;
		ImageView itemsUserIcon;
		TextView itemsName;
		ImageView itemsAttentionIcon;
		ImageView itemsAttachmentIcon;
		TextView itemsTime;
		TextView itemsContent;
		CheckBox itemCheckBox;
	}
}
