/*
 * Turns the recycle-list JSON objects into rows. An object with "isBlankView" true becomes a
 * placeholder whose height comes from setBlankViewHeight. Every other object becomes a full item
 * row with an optional latest comment. A new view is inflated on every call, so convertView is
 * never reused. Each item row builds one Dictionary with the item's ids and some of its views. It
 * sets that Dictionary as the tag of the content, attention, more and send views, and each of
 * these sends its clicks to the fragment. The fragment reads the Dictionary back from the tag of
 * the view that was clicked.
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
import com.ue.oa.setting.fragment.FileRecycleFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileRecycleListAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * Reassigned for every item row in getView, so it only points to the row bound most recently.
	 */
	ViewHolder holder = new ViewHolder();
	private FileRecycleFragment fileRecoveryFragment;
	private List<JSONObject> data;
	private LayoutInflater inflater;
	/**
	 * In pixels; stays 0 until setBlankViewHeight is called.
	 */
	private int blankViewHeight;
	private Context context;
	private UserIconDownload imageDownloader = null;

	public FileRecycleListAdapter(FileRecycleFragment fb, List<JSONObject> data) {
		this.fileRecoveryFragment = fb;
		this.context = fb.getActivity();
		this.data = data;
		inflater = (LayoutInflater) fb.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new UserIconDownload(fb.getActivity());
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

		// The default is false, so an object without the key is drawn as a normal item row.
		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);

		if (isBlankView) {

			// Blank rows and item rows use different layouts. Inflating a fresh view here keeps a
			// recycled view of the other kind from being reused.
			convertView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);

			// The placeholder is 95 px shorter than the height that was set. For example, a
			// blankViewHeight of 800 gives a row 705 px tall.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
			convertView.setLayoutParams(lp);
			return convertView;

		} else {

			convertView = inflater.inflate(utils.getLayoutId(R.layout.file_recycle_list_item), parent, false);

			holder = new ViewHolder();

			holder.itemsUserIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsName));
			holder.itemsAttachmentIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsUrgentIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsUrgentIcon));
			holder.itemsTipIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsTipIcon));
			holder.itemsTime = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsContent));

			holder.itemsContent.setOnClickListener(this.fileRecoveryFragment);

			holder.comment = (LinearLayout) convertView.findViewById(utils.getViewId(R.id.comment));
			holder.commentUserIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.commentUserIcon));
			holder.commentName = (TextView) convertView.findViewById(utils.getViewId(R.id.commentName));
			holder.commentTime = (TextView) convertView.findViewById(utils.getViewId(R.id.commentTime));
			holder.commentContent = (TextView) convertView.findViewById(utils.getViewId(R.id.commentContent));

			holder.commentAttachmentIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.commentAttachmentIcon));
			holder.moreButton = (Button) convertView.findViewById(utils.getViewId(R.id.moreButton));

			holder.attentionView = convertView.findViewById(utils.getViewId(R.id.attentionView));
			holder.sendView = convertView.findViewById(utils.getViewId(R.id.sendView));
			holder.attentionIcon = (ImageButton) convertView.findViewById(utils.getViewId(R.id.attentionIcon));
			holder.attentionText = (TextView) convertView.findViewById(utils.getViewId(R.id.attentionText));

			holder.commentListView = (ListView) convertView.findViewById(utils.getViewId(R.id.commentListView));

			// Only for this project flag, the item title uses the text_size_l dimension instead of
			// the size set in the layout.
			if (Project.PROJECT_JIANGSU_TONGJI) {
				if (context != null) {
					int titleTextSize = context.getResources().getDimensionPixelSize(utils.getDimenId(R.dimen.text_size_l));
					// getDimensionPixelSize already returns pixels, so any other unit would scale the
					// size a second time.
					holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
				}
			}

			convertView.setTag(holder);

			// Carries the item's ids, its comment ListView and its text to the fragment. One
			// Dictionary object is shared by all four click targets of the row. Entries added
			// later, such as "isAttention" and the attention views, are therefore seen by every
			// one of them.
			Dictionary dic = new Dictionary();
			dic.put("id", JSONHelper.getString(obj, "id"));
			dic.put("formId", JSONHelper.getString(obj, "formId"));
			dic.put("info_id", JSONHelper.getString(obj, "info_id"));
			dic.put("pid", JSONHelper.getString(obj, "pid"));
			dic.put("pnid", JSONHelper.getString(obj, "pnid"));
			dic.put("type", JSONHelper.getString(obj, "type"));
			dic.put("listView", holder.commentListView);
			dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
			dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));

			String userIcon = JSONHelper.getString(obj, "userIcon");

			holder.itemsName.setText(JSONHelper.getString(obj, "name"));
			holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
			holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));

			holder.itemsContent.setTag(dic);
			holder.itemsContent.setOnClickListener(this.fileRecoveryFragment);

			// Any positive "isUrgent" value shows the urgent icon.
			int urgent = JSONHelper.getInt(obj, "isUrgent");
			if (urgent > 0) {
				holder.itemsUrgentIcon.setVisibility(View.VISIBLE);
				holder.itemsUrgentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_urgent));
			} else {
				holder.itemsUrgentIcon.setVisibility(View.GONE);
			}

			// "0" hides the tip icon, "1" shows the timeout icon and "2" shows the very-timeout
			// icon. Any other value leaves the icon as the freshly inflated layout defines it.
			if ("0".equals(JSONHelper.getString(obj, "isTimeout"))) {
				holder.itemsTipIcon.setVisibility(View.GONE);
			} else if ("1".equals(JSONHelper.getString(obj, "isTimeout"))) {
				holder.itemsTipIcon.setVisibility(View.VISIBLE);
				holder.itemsTipIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_timeout));
			} else if ("2".equals(JSONHelper.getString(obj, "isTimeout"))) {
				holder.itemsTipIcon.setVisibility(View.VISIBLE);
				holder.itemsTipIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_very_timeout));
			}

			// 关注
			boolean isAttention = JSONHelper.getBoolean(obj, "isAttention");
			// The Dictionary stores the opposite of the current state. An item whose "isAttention"
			// is true gets "false", and one whose value is false gets "true".
			if (isAttention) {
				holder.attentionIcon.setImageDrawable(fileRecoveryFragment.getResources().getDrawable(utils.getDrawableId(R.drawable.ic_attention)));
				holder.attentionText.setText("已关注");
				dic.put("isAttention", "false");
			} else {
				holder.attentionIcon.setImageDrawable(fileRecoveryFragment.getResources().getDrawable(utils.getDrawableId(R.drawable.ic_no_attention)));
				holder.attentionText.setText("关注");
				dic.put("isAttention", "true");
			}

			JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
			if (documents == null || documents.length() == 0) {
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
			} else {
				holder.itemsAttachmentIcon.setVisibility(View.VISIBLE);
				holder.itemsAttachmentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));
				holder.itemsAttachmentIcon.setTag(documents);
				holder.itemsAttachmentIcon.setOnClickListener(this.fileRecoveryFragment);
			}

			String commentUserIcon = null;
			JSONObject comment = JSONHelper.getJSONObject(obj, "comment");
			// A missing or empty "comment" object hides the whole comment block. The comment
			// fields below are then left unset.
			if (comment == null || comment.length() == 0) {

				holder.comment.setVisibility(View.GONE);

			} else {

				commentUserIcon = JSONHelper.getString(comment, "userIcon");
				holder.commentName.setText(JSONHelper.getString(comment, "name"));
				holder.commentTime.setText(JSONHelper.getString(comment, "time"));
				holder.commentContent.setText(JSONHelper.getString(comment, "itemsContent"));

				// The key is read exactly as "countCommnet". The more button appears only when
				// there is more than one comment, so a count of 3 shows it and a count of 1 hides
				// it.
				int commentCount = JSONHelper.getInt(obj, "countCommnet");
				if (commentCount > 1) {
					holder.moreButton.setVisibility(View.VISIBLE);
				} else {
					holder.moreButton.setVisibility(View.GONE);
				}

				JSONArray commentdocuments = JSONHelper.getJSONArray(comment, "documents");
				if (commentdocuments == null || commentdocuments.length() == 0) {
					holder.commentAttachmentIcon.setVisibility(View.GONE);
				} else {
					holder.commentAttachmentIcon.setVisibility(View.VISIBLE);
					// This branch is the only place that sets the comment block to VISIBLE. In all
					// other cases it keeps the visibility the layout gives it, unless the code
					// above has hidden it.
					holder.comment.setVisibility(View.VISIBLE);
					holder.commentAttachmentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));
					holder.commentAttachmentIcon.setTag(commentdocuments);
					holder.commentAttachmentIcon.setOnClickListener(this.fileRecoveryFragment);
				}

			}

			// A relative icon path gets the server base URL in front of it; a full URL is used as
			// it is. The same rule applies to the comment author's icon below.
			if (!Utils.isQualifiedUrl(userIcon)) {
				userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
			}

			imageDownloader.display(holder.itemsUserIcon, userIcon);

			if (!Utils.isQualifiedUrl(commentUserIcon)) {
				commentUserIcon = ASFApplication.SERVER_BASE_URL + commentUserIcon;
			}

			imageDownloader.display(holder.commentUserIcon, commentUserIcon);

			// 关注
			dic.put("attentionIcon", holder.attentionIcon);
			// The attention icon and label are stored so that the fragment can change them after a
			// click, without looking the row up again.
			dic.put("attentionText", holder.attentionText);
			holder.attentionView.setTag(dic);
			holder.attentionView.setOnClickListener(this.fileRecoveryFragment);

			// 更多评论
			holder.moreButton.setTag(dic);
			holder.moreButton.setOnClickListener(this.fileRecoveryFragment);

			// 回复
			holder.sendView.setOnClickListener(this.fileRecoveryFragment);
			holder.sendView.setTag(dic);

			// Runs last, so when the hand-write feature is on it hides the comment block whatever
			// the data said above.
			if (Feature.FEATURE_HAND_WRITE) {
				holder.comment.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	/**
	 * Must be called before a blank row is bound, or the placeholder height is computed from 0.
	 */
	public void setBlankViewHeight(int blankViewHeight) {
		this.blankViewHeight = blankViewHeight;
	}

	/**
	 * Fields for the item part and the comment part of the row. The holder is stored as the row's
	 * tag but is never read back, because each row is inflated anew.
	 */
	static class ViewHolder {

		LinearLayout comment;

		ImageView itemsUserIcon;
		TextView itemsName;
		ImageView itemsAttachmentIcon;
		ImageView itemsUrgentIcon;
		ImageView itemsTipIcon;
		TextView itemsTime;
		TextView itemsContent;

		ImageView commentUserIcon;
		ImageView commentAttachmentIcon;
		TextView commentName;
		TextView commentTime;
		TextView commentContent;
		Button moreButton;

		View sendView;
		View attentionView;
		ImageButton attentionIcon;
		TextView attentionText;

		ListView commentListView;
	}

}
