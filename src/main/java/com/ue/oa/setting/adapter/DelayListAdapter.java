/*
 * Builds the rows of a list of delayed items from a list of JSON objects: an entry with
 * isBlankView true becomes a filler page, and any other entry becomes a full card. For a card,
 * getView inflates a row and fills in the title, time, status icons, latest comment and avatars.
 * It packs the entry's identifiers into one Dictionary. That single Dictionary is set as the tag
 * of the content text, the more button and the attention, opinion and send-file views, and each of
 * these uses the owning DelayFragment as its click listener, so the fragment reads the row's data
 * from the clicked view's tag. setBlankViewHeight has to be called before a blank row is drawn,
 * because the height is read only there.
 */
package com.ue.oa.setting.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.setting.fragment.DelayFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 延迟件适配器
 *
 */
public class DelayListAdapter extends BaseAdapter {
	/**
	 * Activity of the fragment, captured once in the constructor and used for resources when the
	 * content text is resized.
	 */
	private Context context;
	/**
	 * Owning fragment: the click listener for every clickable view in a card and the source of the
	 * attention drawables.
	 */
	private DelayFragment delayWorkFragment;
	private LayoutInflater inflater;
	/**
	 * The list passed in is kept, not copied, so getCount and getView always reflect its current
	 * contents.
	 */
	private List<JSONObject> data;

	private UserIconDownload imageDownloader = null;
	/**
	 * Filled in by getView for each card and attached to the row as its tag.
	 */
	ViewHolder holder = new ViewHolder();
	/**
	 * Total height in pixels for the blank filler row, set through setBlankViewHeight; it stays 0
	 * until then.
	 */
	private int blankViewHeight;

	@SuppressWarnings("static-access")
	private static ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * Needs a fragment already attached to an activity, because getActivity supplies the context,
	 * the inflater and the icon downloader.
	 */
	public DelayListAdapter(DelayFragment delayWorkFragment, List<JSONObject> data) {
		this.delayWorkFragment = delayWorkFragment;
		this.context = delayWorkFragment.getActivity();
		this.data = data;
		this.inflater = (LayoutInflater) delayWorkFragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		imageDownloader = new UserIconDownload(delayWorkFragment.getActivity());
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject obj = data.get(position);

		// Entries without an isBlankView key are treated as normal cards.
		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
		View itemView = null;
		if (isBlankView) {
			itemView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page),
					parent, false);
			
			// The filler row spans the list's width and is the stored height minus 95 pixels; for
			// example, setBlankViewHeight(600) gives a 505-pixel row.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
	                AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
			itemView.setLayoutParams(lp);
		} else {
			// Each card call inflates a new row view rather than taking convertView, so every card
			// starts from the layout's default visibility.
			itemView = inflater.inflate(
					utils.getLayoutId(R.layout.delay_list_item), parent, false);

			holder.itemsUserIcon = (ImageView) itemView.findViewById(utils
					.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsName));
			holder.itemsAttachmentIcon = (ImageView) itemView.findViewById(utils
					.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsUrgentIcon = (ImageView) itemView.findViewById(utils
					.getViewId(R.id.itemsUrgentIcon));
            
			holder.itemsTipIcon = (ImageView) itemView.findViewById(utils
					.getViewId(R.id.itemsTipIcon));
			holder.itemsTime = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) itemView.findViewById(utils
					.getViewId(R.id.itemsContent));
			holder.itemsContent.setOnClickListener(delayWorkFragment);

			holder.comment = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.comment));
			holder.commentUserIcon = (ImageView) itemView.findViewById(utils
					.getViewId(R.id.commentUserIcon));
			holder.commentName = (TextView) itemView.findViewById(utils.getViewId(R.id.commentName));
			holder.commentTime = (TextView) itemView.findViewById(utils.getViewId(R.id.commentTime));
			holder.commentContent = (TextView) itemView.findViewById(utils
					.getViewId(R.id.commentContent));
			holder.commentAttachmentIcon = (ImageView) itemView.findViewById(utils
					.getViewId(R.id.commentAttachmentIcon));
			holder.moreButton = (Button) itemView.findViewById(utils.getViewId(R.id.moreButton));

			holder.attentionView = itemView.findViewById(utils.getViewId(R.id.attentionView));
			holder.attentionIcon = (ImageButton) itemView.findViewById(utils.getViewId(R.id.attentionIcon));
			holder.attentionText = (TextView) itemView.findViewById(utils.getViewId(R.id.attentionText));

			holder.opinionView = itemView.findViewById(utils.getViewId(R.id.opinionView));
			holder.commentListView = (ListView) itemView.findViewById(utils.getViewId(R.id.commentListView));
	        holder.sendFileView = itemView.findViewById(utils.getViewId(R.id.sendFileView));
			// For PROJECT_JIANGSU_TONGJI the content text takes the text_size_l dimension. It is
			// read in pixels and applied with COMPLEX_UNIT_PX so it is not scaled a second time as
			// sp.
			if (Project.PROJECT_JIANGSU_TONGJI) {
				if (context != null) {
					//更新字号 需要根据设备的分辨率来 计算相应的dp数值来设置文本大小
					int titleTextSize = context.getResources().getDimensionPixelSize(utils.getDimenId(R.dimen.text_size_l));
					holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
				}
			}
			itemView.setTag(holder);
			// Holds the identifiers the fragment needs to act on this item, plus the comment
			// ListView of this row.
			Dictionary dic = new Dictionary();
			dic.put("id", JSONHelper.getString(obj, "id"));
			dic.put("formId", JSONHelper.getString(obj, "formId"));
			dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
			dic.put("info_id", JSONHelper.getString(obj, "info_id"));
			dic.put("pid", JSONHelper.getString(obj, "pid"));
			dic.put("pnid", JSONHelper.getString(obj, "pnid"));
			dic.put("type", JSONHelper.getString(obj, "type"));
			dic.put("listView", holder.commentListView);
			dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
			dic.put("wfId", JSONHelper.getString(obj, "wfId"));
		
			String userIcon = JSONHelper.getString(obj, "userIcon");
			String cuserIcon=null;
			holder.itemsName.setText(JSONHelper.getString(obj, "name"));
			holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
			holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));
			// The content text carries the Dictionary. The attention views are added to the same
			// object further down, so this tag sees them too.
			holder.itemsContent.setTag(dic);
			holder.itemsContent.setOnClickListener(delayWorkFragment);

			// 紧急标志
			int urgent = JSONHelper.getInt(obj, "isUrgent");

			// Any positive isUrgent shows the urgent icon; zero or a negative value hides it.
			if (urgent > 0) {
				holder.itemsUrgentIcon.setVisibility(View.VISIBLE);
				holder.itemsUrgentIcon.setImageResource(utils
						.getDrawableId(R.drawable.file_status_urgent));
			} else {
				holder.itemsUrgentIcon.setVisibility(View.GONE);
			}

			// 延时标志
			
			
			
			if ("0".equals(JSONHelper.getString(obj, "isTimeout"))) {
				// isTimeout selects the tip icon: "0" hides it, "1" shows the timeout icon and "2"
				// the very-timeout icon. Any other value leaves the icon as the layout defines it.
				holder.itemsTipIcon.setVisibility(View.GONE);
			} else if ("1".equals(JSONHelper.getString(obj, "isTimeout"))) {
				holder.itemsTipIcon.setVisibility(View.VISIBLE);
				holder.itemsTipIcon.setImageResource(utils
						.getDrawableId(R.drawable.file_status_timeout));
			} else if ("2".equals(JSONHelper.getString(obj, "isTimeout"))) {
				holder.itemsTipIcon.setVisibility(View.VISIBLE);
				holder.itemsTipIcon.setImageResource(utils
						.getDrawableId(R.drawable.file_status_very_timeout));
			}
			
			

			
			//是否关注
			boolean isAttention = JSONHelper.getBoolean(obj, "isAttention", true);
			// isAttention defaults to true when absent. The Dictionary stores the opposite of the
			// current state, so a followed item gets "false"; that is the value the attention
			// click handler receives.
			if (isAttention) {
				holder.attentionIcon.setImageDrawable(delayWorkFragment.getResources().getDrawable(
						utils.getDrawableId(R.drawable.ic_attention)));
				holder.attentionText.setText("已关注");
				dic.put("isAttention", "false");
			} else {
				holder.attentionIcon.setImageDrawable(delayWorkFragment.getResources().getDrawable(
						utils.getDrawableId(R.drawable.ic_no_attention)));
				holder.attentionText.setText("关注");
				dic.put("isAttention", "true");
			}
			// 附件标志
			JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
			// A missing or empty documents array hides the attachment icon. Otherwise the array
			// itself becomes the icon's tag for the click handler.
			if (documents != null && documents.length() != 0) {
				holder.itemsAttachmentIcon.setImageResource(utils
						.getDrawableId(R.drawable.file_status_attachment));
				holder.itemsAttachmentIcon.setTag(documents);
				holder.itemsAttachmentIcon.setOnClickListener(delayWorkFragment);
			} else {
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
			}

			// 评论
			JSONObject comment = JSONHelper.getJSONObject(obj, "comment");
			// The comment block is filled only when the entry has a non-empty comment object;
			// otherwise it is hidden and cuserIcon stays null.
			if (comment != null && comment.length() != 0) {
				cuserIcon = JSONHelper.getString(comment, "userIcon");
				holder.commentName.setText(JSONHelper.getString(comment, "name"));
				holder.commentTime.setText(JSONHelper.getString(comment, "time"));
				holder.commentContent.setText(JSONHelper.getString(comment, "itemsContent"));
				// The more button appears only when countCommnet exceeds 1; with 0 or 1 it is
				// hidden.
				if (JSONHelper.getInt(obj, "countCommnet") > 1) {
					holder.moreButton.setVisibility(View.VISIBLE);
				} else {
					holder.moreButton.setVisibility(View.GONE);
				}

				// 附件标志
				JSONArray commentdocuments = JSONHelper.getJSONArray(comment, "documents");
				if (commentdocuments != null && commentdocuments.length() != 0) {
					holder.commentAttachmentIcon.setVisibility(View.VISIBLE);
					// The comment container is made visible only in this branch; with no comment
					// attachments it keeps the layout's default visibility.
					holder.comment.setVisibility(View.VISIBLE);
					holder.commentAttachmentIcon.setImageResource(utils
							.getDrawableId(R.drawable.file_status_attachment));
					holder.commentAttachmentIcon.setTag(commentdocuments);
					holder.commentAttachmentIcon.setOnClickListener(delayWorkFragment);
				} else {
					holder.commentAttachmentIcon.setVisibility(View.GONE);
				}
			} else {
				holder.comment.setVisibility(View.GONE);
			}

			// Icon paths that Utils.isQualifiedUrl rejects are prefixed with SERVER_BASE_URL, so
			// "/icon/a.png" becomes SERVER_BASE_URL + "/icon/a.png".
			if (!Utils.isQualifiedUrl(userIcon)) {
				userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
			}
			imageDownloader.display(holder.itemsUserIcon, userIcon);
			// The comment avatar goes through the same prefixing before it is displayed.
			if (!Utils.isQualifiedUrl(cuserIcon)) {
				cuserIcon = ASFApplication.SERVER_BASE_URL + cuserIcon;
			}
			imageDownloader.display(holder.commentUserIcon, cuserIcon);

			holder.moreButton.setTag(dic);
			holder.moreButton.setOnClickListener(delayWorkFragment);
				
			// The attention icon and text go into the shared Dictionary, giving every listener of
			// this row access to them.
			dic.put("attentionIcon", holder.attentionIcon);
			dic.put("attentionText", holder.attentionText);
			holder.attentionView.setTag(dic);
			holder.attentionView.setOnClickListener(delayWorkFragment);

			holder.opinionView.setTag(dic);
			holder.opinionView.setOnClickListener(delayWorkFragment);
			
			holder.sendFileView.setTag(dic);
			holder.sendFileView.setOnClickListener(delayWorkFragment);
			// With FEATURE_HAND_WRITE on, the comment block is hidden whatever the comment data
			// set above.
			if (Feature.FEATURE_HAND_WRITE) {
				holder.comment.setVisibility(View.GONE);
			}
		}
		return itemView;
	}

	static class ViewHolder {

		ImageView itemsUserIcon;
		TextView itemsName;
		ImageView itemsAttachmentIcon;
		ImageView itemsUrgentIcon;
		ImageView itemsTipIcon;

		TextView itemsContent;
		TextView itemsTime;

		LinearLayout comment;
		ImageView commentUserIcon;
		TextView commentName;
		ImageView commentAttachmentIcon;
		TextView commentContent;
		TextView commentTime;
		Button moreButton;
		
		View attentionView;
		ImageButton attentionIcon;
		TextView attentionText;
		View opinionView;
		ListView commentListView;
		View sendFileView;
	}
	
	/**
	 * 设置空白页高度
	 */
	public void setBlankViewHeight(int blankViewHeight) {
		// Read only when a blank row is inflated, so a new value takes effect the next time such a
		// row is drawn.
		this.blankViewHeight = blankViewHeight;
	}
}
