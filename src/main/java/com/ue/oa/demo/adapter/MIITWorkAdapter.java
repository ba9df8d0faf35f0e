/*
 * Builds list rows in one of two shapes from a List of JSONObject items held by reference. An item
 * whose list key is present and not null becomes a two-slot summary row, filled from the first two
 * entries of that array. Any other item becomes a detail row with name, time, content and a user
 * icon. In both shapes, icon paths that are not full URLs get SERVER_BASE_URL as a prefix and are
 * loaded through one UserIconDownload. MIITWorkFragment is the click listener for detail rows,
 * which carry a Dictionary of the item's fields, url included, as their tag.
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
import com.ue.oa.demo.fragment.MIITWorkFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.StringHelper;

public class MIITWorkAdapter extends BaseAdapter {

	private List<JSONObject> data;
	private MIITWorkFragment historyFragment;

	private LayoutInflater inflater;
	private static ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * One loader for all rows, made from the fragment's activity at construction, so the fragment
	 * must already be attached when the adapter is made.
	 */
	private UserIconDownload imageDownloader = null;

	public MIITWorkAdapter(MIITWorkFragment historyFragment,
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

	static class ViewHolder {
		LinearLayout item;
		LinearLayout itemLinearLayout;
		CheckBox itemCheckBox;
		ImageView itemsUserIcon;
		TextView itemsName;

		ImageView itemsUrgentIcon;
		ImageView itemsAttachmentIcon;
		ImageView itemsAttentionIcon;

		TextView itemsTime;
		TextView itemsContent;
	}

	/**
	 * Overwritten by each detail-row call, so it only refers to the last detail row built.
	 */
	ViewHolder holder;

	/**
	 * Each call inflates a new row; convertView is not reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		JSONObject obj = (JSONObject) this.getItem(position);

		// Keys copied from the item for the detail row's click tag, read later by the fragment
		// from the clicked view.
		Dictionary dic = new Dictionary();

		dic.put("id", JSONHelper.getString(obj, "id"));
		dic.put("formId", JSONHelper.getString(obj, "formId"));
		dic.put("name", JSONHelper.getString(obj, "name"));
		dic.put("info_id", JSONHelper.getString(obj, "info_id"));
		dic.put("type", JSONHelper.getString(obj, "type"));
		dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
		dic.put("ginfos_status", JSONHelper.getString(obj, "ginfos_status"));
		dic.put("pid", JSONHelper.getString(obj, "pid"));
		dic.put("pnid", JSONHelper.getString(obj, "pnid"));
		dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
		dic.put("wfId", JSONHelper.getString(obj, "wfId"));
		dic.put("userId", JSONHelper.getString(obj, "userId"));
		dic.put("userName", JSONHelper.getString(obj, "userName"));
		dic.put("url", JSONHelper.getString(obj, "url"));

		// JSONObject.isNull is true for a missing key or a JSON null, so only a present, non-null
		// list selects the summary layout.
		boolean isArray = !obj.isNull("list");

		if (isArray) {
			view = inflater.inflate(
					utils.getLayoutId(R.layout.demo_order_item), parent, false);

			ImageView demo_order_1_icon = (ImageView) view
					.findViewById(utils.getViewId(R.id.demo_order_1_icon));
			TextView demo_order_1_title = (TextView) view
					.findViewById(utils.getViewId(R.id.demo_order_1_title));

			TextView demo_order_1_content = (TextView) view
					.findViewById(utils.getViewId(R.id.demo_order_1_content));

			ImageView demo_order_2_icon = (ImageView) view
					.findViewById(utils.getViewId(R.id.demo_order_2_icon));
			TextView demo_order_2_title = (TextView) view
					.findViewById(utils.getViewId(R.id.demo_order_2_title));

			TextView demo_order_2_content = (TextView) view
					.findViewById(utils.getViewId(R.id.demo_order_2_content));

			JSONArray jsonArray = JSONHelper.getJSONArray(obj, "list");

			// When getJSONArray returns null the loop does not run, and both slots keep their
			// inflated layout contents.
			for (int i = 0; (jsonArray != null) && i < jsonArray.length(); i++) {
				JSONObject item = JSONHelper.getJSONObject(jsonArray, i);
				String title = JSONHelper.getString(item, "title");
				String icon = JSONHelper.getString(item, "icon");
				String content = JSONHelper.getString(item, "content");

				// Empty icons stay empty rather than becoming the bare base URL. A relative value
				// such as img/a.png gets SERVER_BASE_URL in front, and a value
				// Utils.isQualifiedUrl accepts is kept as is.
				if (StringHelper.isNotNullAndEmpty(icon)
						&& !Utils.isQualifiedUrl(icon)) {
					icon = new StringBuilder()
							.append(ASFApplication.SERVER_BASE_URL)
							.append(icon).toString();

				}

				// Entry 0 fills the first slot and entry 1 the second. Entries from index 2 on are
				// read but not shown, and with a single entry the second slot keeps its layout
				// contents.
				if (i == 0) {
					demo_order_1_title.setText(title);
					demo_order_1_content.setText(content);
					imageDownloader.display(demo_order_1_icon, icon);
				} else if (i == 1) {
					demo_order_2_title.setText(title);
					demo_order_2_content.setText(content);
					imageDownloader.display(demo_order_2_icon, icon);
				}
			}

		} else {

			view = inflater.inflate(
					utils.getLayoutId(R.layout.demo_detail_list_item),
					parent, false);

			holder = new ViewHolder();

			holder.item = (LinearLayout) view
					.findViewById(utils.getViewId(R.id.item));

			holder.itemLinearLayout = (LinearLayout) view
					.findViewById(utils.getViewId(R.id.itemLinearLayout));

			holder.itemsUserIcon = (ImageView) view
					.findViewById(utils.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) view
					.findViewById(utils.getViewId(R.id.itemsName));

			holder.itemsUrgentIcon = (ImageView) view
					.findViewById(utils.getViewId(R.id.itemsUrgentIcon));
			holder.itemsAttachmentIcon = (ImageView) view
					.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsAttentionIcon = (ImageView) view
					.findViewById(utils.getViewId(R.id.itemsAttentionIcon));

			holder.itemsTime = (TextView) view
					.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) view
					.findViewById(utils.getViewId(R.id.itemsContent));

			// The attention icon is always hidden in detail rows.
			holder.itemsAttentionIcon.setVisibility(View.GONE);

			String userIcon = JSONHelper.getString(obj, "userIcon");

			holder.itemsName.setText(JSONHelper.getString(obj, "name"));
			holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
			holder.itemsContent
					.setText(JSONHelper.getString(obj, "itemsContent"));

			// Here the whole row layout, not the content text, carries the Dictionary tag and the
			// fragment's click listener.
			holder.itemLinearLayout.setTag(dic);
			holder.itemLinearLayout.setOnClickListener(historyFragment);

			JSONArray documents = JSONHelper.getJSONArray(obj, "documents");

			if ((documents != null) && (documents.length() != 0)) {
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
				holder.itemsAttachmentIcon
						.setImageResource(utils
								.getDrawableId(R.drawable.file_status_attachment));
				holder.itemsAttachmentIcon.setTag(documents);
				holder.itemsAttachmentIcon.setOnClickListener(historyFragment);
			} else {
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
			}

			// Unlike the summary branch, this has no emptiness check, so an empty userIcon is
			// still prefixed and yields the bare SERVER_BASE_URL.
			if (!Utils.isQualifiedUrl(userIcon)) {
				userIcon = new StringBuilder()
						.append(ASFApplication.SERVER_BASE_URL).append(userIcon)
						.toString();
			}
			imageDownloader.display(holder.itemsUserIcon, userIcon);
		}

		return view;
	}

}
