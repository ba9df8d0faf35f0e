/*
 * Builds the rows of the history list from JSON objects. Each object becomes either a blank
 * placeholder sized by setBlankViewHeight or an item row, and each row is inflated anew. An item
 * row tags its clickable area with a Dictionary of the item's ids and sends clicks to the
 * HistoryFragment. Its checkbox is tagged with the item id and checked from the object's
 * "isChecked" value. Whether the checkbox is shown depends on the fragment's isHaveCheckBox flag
 * at the time the row is bound. The attention and attachment icons are always hidden.
 */
package com.ue.oa.setting.adapter;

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
import com.ue.oa.config.Project;
import com.ue.oa.setting.fragment.HistoryFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONObject;

public class HistoryListAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private HistoryFragment historyFragment;
	private List<JSONObject> data;
	private LayoutInflater inflater;
	private int blankViewHeight;
	private Context context;
	private UserIconDownload imageDownloader = null;

	public HistoryListAdapter(HistoryFragment fragment,List<JSONObject> data) {
		this.historyFragment = fragment;
		this.context = fragment.getActivity();
		this.data = data;
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new UserIconDownload(fragment.getActivity());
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
	 * Reassigned for every item row, so it only points to the row bound most recently.
	 */
	ViewHolder holder;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject obj = data.get(position);


		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);

		if (isBlankView) {

			convertView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);

			// The placeholder is 95 px shorter than the stored height; for example, 600 gives a
			// row 505 px tall.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight-95);
			convertView.setLayoutParams(lp);

		} else {

			convertView = inflater.inflate(utils.getLayoutId(R.layout.oa_history_list_item), parent, false);

			holder = new ViewHolder();

			holder.itemCheckBox = (CheckBox) convertView.findViewById(utils.getViewId(R.id.itemCheckBox));
			holder.itemLinearLayout = (LinearLayout) convertView.findViewById(utils.getViewId(R.id.itemLinearLayout));
			
			holder.itemsUserIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsName));
			holder.itemsAttachmentIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsAttentionIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsAttentionIcon));
			holder.itemsTime = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsContent));

			// Only for this project flag, the title text size comes from the text_size_l
			// dimension, given in pixels.
			if (Project.PROJECT_JIANGSU_TONGJI) {
				if (context != null){
					int titleTextSize = context.getResources().getDimensionPixelSize(utils.getDimenId(R.dimen.text_size_l));
					holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
				}
			}
			
			convertView.setTag(holder);

			// Ids and text the fragment needs when the row's main area is clicked. This row keeps
			// no "pid" in the Dictionary, only "pid".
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
			holder.itemLinearLayout.setTag(dic);
			holder.itemLinearLayout.setOnClickListener(this.historyFragment);
			
			// The tag lets the fragment tell which item a checkbox click belongs to. The checked
			// state is read from the data, so a row that is bound again shows the state stored in
			// its JSON object, not the state of an earlier widget.
			holder.itemCheckBox.setTag(JSONHelper.getString(obj, "id"));
			holder.itemCheckBox.setChecked(JSONHelper.getBoolean(obj, "isChecked"));
			
			// Both icons are hidden on every item row, whatever the data holds.
			holder.itemsAttentionIcon.setVisibility(View.GONE);
			holder.itemsAttachmentIcon.setVisibility(View.GONE);

			if (!Utils.isQualifiedUrl(userIcon)) {
				userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
			}

			imageDownloader.display(holder.itemsUserIcon, userIcon);
			
			holder.itemCheckBox.setOnClickListener(this.historyFragment);
			
			// The flag is read when the row is bound. Rows already on screen keep their old
			// checkbox visibility until getView runs for them again.
			if (this.historyFragment.isHaveCheckBox) {
				holder.itemCheckBox.setVisibility(View.VISIBLE);
			} else {
				holder.itemCheckBox.setVisibility(View.GONE);
			}
			
		}

		return convertView;
	}

	/**
	 * Height in pixels for blank rows; it must be set before a blank row is bound, or the
	 * placeholder height is computed from 0.
	 */
	public void setBlankViewHeight(int blankViewHeight) {
		this.blankViewHeight = blankViewHeight;
	}

	
	/**
	 * Stored as the row's tag; each row is inflated anew, so the holder is never read back here.
	 */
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
