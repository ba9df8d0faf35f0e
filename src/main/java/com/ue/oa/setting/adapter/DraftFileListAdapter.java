/*
 * Builds rows for a list of draft items from JSON objects: entries with isBlankView true become a
 * filler page, and the others become a card showing name, time, content and avatar. Each card
 * inflates a fresh view. It gets a Dictionary of the entry's identifiers as the tag of the whole
 * row layout, whose click listener is the owning DraftFileFragment, so the fragment reads the
 * clicked item from that tag. The attention and attachment icons are always hidden in these cards.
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
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.setting.fragment.DraftFileFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.StringHelper;

/**
 * 草拟件适配器
 * 
 */
public class DraftFileListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Owning fragment, used as the click listener for rows and attachment icons.
	 */
	private DraftFileFragment historyFragment;
	private LayoutInflater inflater;
	private List<JSONObject> data;

	private UserIconDownload imageDownloader = null;
	ViewHolder holder;
	private int blankViewHeight;

	/**
	 * Here this is an instance field, fetched once per adapter.
	 */
	private ResourceUtils utils = ResourceUtils.getInstance();

	public DraftFileListAdapter(DraftFileFragment draftFileFragment, List<JSONObject> data) {
		this.historyFragment = draftFileFragment;
		this.context = historyFragment.getActivity();
		this.data = data;
		this.inflater = (LayoutInflater) draftFileFragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		imageDownloader = new UserIconDownload(draftFileFragment.getActivity());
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
		View itemView = null;
		if (isBlankView) {
			itemView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);

			// The filler height is the stored value minus 95 pixels, so setBlankViewHeight(700)
			// yields a 605-pixel row.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
			itemView.setLayoutParams(lp);
		} else {

			// A new view and ViewHolder are created on each call; convertView is not read.
			itemView = inflater
					.inflate(utils.getLayoutId(R.layout.oa_query_list_item), parent, false);
			holder = new ViewHolder();

			holder.itemLinearLayout = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.itemLinearLayout));
			holder.itemsUserIcon = (ImageView) itemView.findViewById(utils
					.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsName));
			holder.itemsUrgentIcon = (ImageView) itemView.findViewById(utils
					.getViewId(R.id.itemsUrgentIcon));
			holder.itemsAttachmentIcon = (ImageView) itemView.findViewById(utils
					.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsAttentionIcon = (ImageView) itemView.findViewById(utils
					.getViewId(R.id.itemsAttentionIcon));
			holder.itemsTime = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) itemView.findViewById(utils
					.getViewId(R.id.itemsContent));
			// 隐藏关注图片
			holder.itemsAttentionIcon.setVisibility(View.GONE);
			// For PROJECT_JIANGSU_TONGJI the content text size comes from text_size_l in pixels
			// and is applied as COMPLEX_UNIT_PX, so no further sp scaling happens.
			if (Project.PROJECT_JIANGSU_TONGJI) {
				if (context != null) {
					//更新字号 需要根据设备的分辨率来 计算相应的dp数值来设置文本大小
					int titleTextSize = context.getResources().getDimensionPixelSize(utils.getDimenId(R.dimen.text_size_l));
					holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
				}
			}
			itemView.setTag(holder);
			Dictionary dic = new Dictionary();
			dic.put("id", JSONHelper.getString(obj, "id"));
			// formId is first read from the lowercase "formid" key.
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
			
			// With COMPATIBILITY_OLD_FORM_ID on, a non-empty "formId" overrides it: formid "A"
			// with formId "B" gives "B", while an empty formId keeps "A".
			if (Feature.COMPATIBILITY_OLD_FORM_ID) {
				String newFormId = JSONHelper.getString(obj, "formId");
				if(StringHelper.isNotNullAndEmpty(newFormId)){
					dic.put("formId", newFormId);	
				}
			}
			
	
			holder.itemsName.setText(JSONHelper.getString(obj, "name"));
			holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
			holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));
			// The whole row, not just the content text, carries the Dictionary and the click
			// listener.
			holder.itemLinearLayout.setTag(dic);
			holder.itemLinearLayout.setOnClickListener(historyFragment);

			// 附件标志
			JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
			// The icon stays hidden even when documents exist, but it still receives the array as
			// its tag and the fragment as its click listener.
			if (documents != null && documents.length() != 0) {
				// 隐藏附件图标
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
				holder.itemsAttachmentIcon.setImageResource(utils
						.getDrawableId(R.drawable.file_status_attachment));
				holder.itemsAttachmentIcon.setTag(documents);
				holder.itemsAttachmentIcon.setOnClickListener(historyFragment);
			} else {
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
			}

			// Avatar paths that Utils.isQualifiedUrl rejects are prefixed with SERVER_BASE_URL
			// before download.
			if (!Utils.isQualifiedUrl(userIcon)) {
				userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
			}
			imageDownloader.display(holder.itemsUserIcon, userIcon);
		}
		return itemView;
	}

	static class ViewHolder {
		LinearLayout itemLinearLayout;
		ImageView itemsUserIcon;// icon
		TextView itemsName;// 名称
		ImageView itemsAttachmentIcon;// 附件
		ImageView itemsUrgentIcon;// 紧急
		ImageView itemsAttentionIcon;// 关注

		TextView itemsContent;// 内容
		TextView itemsTime;// 时间
		
		CheckBox itemCheckBox;//选择框

	}

	/**
	 * 设置空白页高度
	 * */
	public void setBlankViewHeight(int blankViewHeight) {
		// Read only when a blank row is inflated.
		this.blankViewHeight = blankViewHeight;
	}
}
