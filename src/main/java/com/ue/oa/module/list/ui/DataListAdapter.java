/*
 * Binds a list of JSONObject rows for DataListFragment. Each row is either a blank spacer, flagged
 * by isBlankView and sized from setBlankViewHeight, or an item row that shows a name, a time,
 * content text and a downloaded user icon. Item rows carry a Dictionary of routing fields as their
 * view tag. Clicks on a row go to the fragment, which the adapter uses as the OnClickListener.
 */
package com.ue.oa.module.list.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.ue.oa.config.Project;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.StringHelper;

public class DataListAdapter extends BaseAdapter {

	private Context context;

	private List<JSONObject> data;

	private LayoutInflater inflater;

	private DataListFragment fragment;

	/**
	 * Base height for blank rows. It stays 0 until setBlankViewHeight is called, and a blank row
	 * built then gets a height of -95.
	 */
	private int blankViewHeight;

	private UserIconDownload imageDownloader = null;
	
	private ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * The fragment must already be attached to an activity. That activity serves as the context,
	 * the inflater source and the icon downloader's context, and getSystemService is called on it
	 * with no null check.
	 */
	public DataListAdapter(DataListFragment fragment, List<JSONObject> data) {
		this.fragment = fragment;
		this.context = fragment.getActivity();
		// The list is kept by reference, not copied, so getCount and getItem see later changes to
		// it.
		this.data = data;
		this.inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageDownloader = new UserIconDownload(fragment.getActivity());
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

	/**
	 * convertView is never reused: every call inflates a new row, so no view state carries over
	 * between positions.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject obj = data.get(position);
		// 根据JSON父层的isBlankView参数判断item是否空白行
		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
		View itemView = null;
		if (isBlankView) {
			itemView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
			// Example: with blankViewHeight 800 the spacer is 800 - 95 = 705 px tall. Values below
			// 95 give zero or negative heights, and 94 or 93 give -1 or -2, which AbsListView
			// reads as MATCH_PARENT or WRAP_CONTENT.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - (9 * 5 + 50));
			itemView.setLayoutParams(lp);
		} else {
			itemView = inflater.inflate(utils.getLayoutId(R.layout.module_data_list_item), parent, false);
			// holder is an instance field that each item row overwrites, so it only stays
			// meaningful within this call.
			holder = new ViewHolder();
			holder.itemLinearLayout = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.itemLinearLayout));
			holder.itemsUserIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsName));
			holder.itemsUrgentIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsUrgentIcon));
			holder.itemsAttachmentIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsAttentionIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsAttentionIcon));
			holder.itemsTime = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsContent));
			holder.itemsAttentionIcon.setVisibility(View.GONE);
			// When the Project.PROJECT_JIANGSU_TONGJI flag is set, the content text takes the
			// pixel size of the text_size_l dimension, set in COMPLEX_UNIT_PX so it is not scaled
			// again.
			if (Project.PROJECT_JIANGSU_TONGJI && context != null) {
				int titleTextSize = context.getResources().getDimensionPixelSize(utils.getDimenId(R.dimen.text_size_l));
				holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			}
			itemView.setTag(holder);

			// These keys are copied from the row JSON into the tag the fragment reads on click.
			// The lower-case JSON key formid is stored under formId.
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
			
			// With Feature.COMPATIBILITY_OLD_FORM_ID on, a non-empty camel-case formId in the JSON
			// replaces the lower-case formid stored above. An empty or missing one keeps the
			// earlier value.
			if (Feature.COMPATIBILITY_OLD_FORM_ID) {
				String newFormId = JSONHelper.getString(obj, "formId");
				if (StringHelper.isNotNullAndEmpty(newFormId))
					dic.put("formId", newFormId);
			}

			holder.itemsName.setText(JSONHelper.getString(obj, "name"));
			holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
			holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));

			// This replaces the ViewHolder tag set above. getTag on the row therefore returns this
			// Dictionary, and that is what the fragment's click handler receives.
			itemView.setTag(dic);
			itemView.setOnClickListener(fragment);

			JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
			// The attachment icon ends up GONE in both branches. When documents exist it still
			// gets its drawable, the JSONArray as its tag and the fragment as its listener.
			if (documents == null || documents.length() == 0) {
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
			} else {
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
				holder.itemsAttachmentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));
				holder.itemsAttachmentIcon.setTag(documents);// 附件列表作为tag交给fragment的点击处理
				holder.itemsAttachmentIcon.setOnClickListener(fragment);
			}
			
			// Relative icon paths are joined to ASFApplication.SERVER_BASE_URL by plain
			// concatenation. For example, /icons/u1.png becomes the base URL followed by
			// /icons/u1.png.
			if (!Utils.isQualifiedUrl(userIcon)) {
				userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
			}
			imageDownloader.display(holder.itemsUserIcon, userIcon);
		}

		return itemView;
	}

	ViewHolder holder;

	static class ViewHolder {

		LinearLayout itemLinearLayout;

		ImageView itemsUserIcon;

		CheckBox itemCheckBox;

		TextView itemsName;

		ImageView itemsUrgentIcon;

		ImageView itemsAttachmentIcon;

		ImageView itemsAttentionIcon;

		TextView itemsTime;

		TextView itemsContent;

	}

	/**
	 * 设置空白行的基准高度，实际高度为该值减去95
	 * 
	 * @param blankViewHeight
	 */
	public void setBlankViewHeight(int blankViewHeight) {
		this.blankViewHeight = blankViewHeight;
	}

}
