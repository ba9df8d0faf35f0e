/*
 * Renders file-list rows from JSONObject entries. A row flagged isBlankView becomes a filler view.
 * Every other row becomes a file item showing sender, time, title, status icons, the latest
 * comment and action views. getView inflates a fresh layout on each call, fills it from the row's
 * JSON, and packs the row's identifiers and some of its views into one Dictionary that becomes the
 * tag of several clickable views. The owning FileFragment listens to all of those views and reads
 * what it needs from their tags, and setBlankViewHeight must be called before blank rows are drawn
 * because their height comes from it.
 */
package com.ue.oa.oa.adapter;

import android.content.Context;
import android.os.Bundle;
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
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.oa.fragment.FileFragment;
import com.ue.oa.setting.util.ImageDownload;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class FileListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The backing rows are held by reference as given, so changes the caller makes to this list
	 * show up once the adapter is told the data changed.
	 */
	private List<JSONObject> data;
	private LayoutInflater inflater;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private FileFragment filesFragment;
	/**
	 * Request parameters passed into the hand-writing image URL of each comment that has one.
	 */
	private Bundle requestExtras;
	private UserIconDownload iconDownloader = null;
	private ImageDownload imageDownloader = null;
	/**
	 * Pixel height that blank rows are derived from; it stays 0 until setBlankViewHeight is
	 * called.
	 */
	private int blankViewHeight;

	/**
	 * Context, inflater and both downloaders all come from the fragment's activity, so the
	 * fragment must be attached to an activity when the adapter is built.
	 */
	public FileListAdapter(FileFragment filesFragment, List<JSONObject> data,
			Bundle requestExtras) {
		this.filesFragment = filesFragment;
		this.context = filesFragment.getActivity();
		this.data = data;
		this.inflater = (LayoutInflater) filesFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iconDownloader = new UserIconDownload(filesFragment.getActivity());
		imageDownloader = new ImageDownload(filesFragment.getActivity());
		this.requestExtras = requestExtras;
	}

	/**
	 * One holder is shared by the whole adapter. Each non-blank getView call overwrites its fields
	 * and sets this same object as the new row's tag, so its fields always point at the views of
	 * the row built last.
	 */
	ViewHolder holder = new ViewHolder();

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
		// The position doubles as the id, so an id matches a row only while the list order stays
		// unchanged.
		return position;
	}

	/**
	 * Plain bag of view references for one file row, filled by findViewById in getView.
	 */
	static class ViewHolder {
		ImageView itemsUserIcon;
		TextView itemsName;
		ImageView itemsAttachmentIcon;
		ImageView itemsTipIcon;
		TextView itemsTime;
		TextView itemsContent;
		ImageView commentUserIcon;
		TextView commentName;
		TextView commentTime;
		TextView commentContent;
		ImageView commentAttachmentIcon;
		Button moreButton;
		ListView voiceListView;
		ImageButton attentionIcon;
		TextView attentionText;
		View attentionView;
		View sendView;
		LinearLayout comment;
		LinearLayout itemsView;
		LinearLayout readView;
		TextView cause;
		LinearLayout thReason;
		View opinionView;
		ListView commentListView;
		ImageView writeImage;
		ImageView itemsUrgentIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject obj = data.get(position);
		View itemView;
		// Rows without the isBlankView key are treated as ordinary file rows.
		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
		if (isBlankView) {
			itemView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page),
					parent, false);
			// A blank row is the stored height minus 95 pixels; for example,
			// setBlankViewHeight(800) gives a 705-pixel-tall filler row.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
			itemView.setLayoutParams(lp);

		} else {
			// convertView is never reused, so every call inflates and looks up views anew, and no
			// visibility set below has to undo a previous row's state.
			itemView = inflater.inflate(utils.getLayoutId(R.layout.file_list_item),
					parent, false);
			holder.itemsUserIcon = (ImageView) itemView
					.findViewById(utils.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) itemView
					.findViewById(utils.getViewId(R.id.itemsName));
			holder.itemsAttachmentIcon = (ImageView) itemView
					.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsUrgentIcon = (ImageView) itemView
					.findViewById(utils.getViewId(R.id.itemsUrgentIcon));
			holder.itemsTipIcon = (ImageView) itemView
					.findViewById(utils.getViewId(R.id.itemsTipIcon));
			holder.itemsTime = (TextView) itemView
					.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) itemView
					.findViewById(utils.getViewId(R.id.itemsContent));
			// The listener is set again near the end together with the row's tag; clicks before
			// that point would carry no tag.
			holder.itemsContent.setOnClickListener(filesFragment);

			holder.comment = (LinearLayout)itemView.findViewById(utils.getViewId(R.id.comment));
			holder.commentUserIcon = (ImageView) itemView
					.findViewById(utils.getViewId(R.id.commentUserIcon));
			holder.commentName = (TextView) itemView
					.findViewById(utils.getViewId(R.id.commentName));
			holder.commentTime = (TextView) itemView
					.findViewById(utils.getViewId(R.id.commentTime));
			holder.commentContent = (TextView) itemView
					.findViewById(utils.getViewId(R.id.commentContent));
			holder.commentAttachmentIcon = (ImageView) itemView
					.findViewById(utils.getViewId(R.id.commentAttachmentIcon));
			holder.moreButton = (Button) itemView
					.findViewById(utils.getViewId(R.id.moreButton));
			holder.attentionView = itemView
					.findViewById(utils.getViewId(R.id.attentionView));
			holder.sendView = itemView.findViewById(utils.getViewId(R.id.sendView));
			holder.attentionIcon = (ImageButton) itemView
					.findViewById(utils.getViewId(R.id.attentionIcon));
			holder.attentionText = (TextView) itemView
					.findViewById(utils.getViewId(R.id.attentionText));
			holder.opinionView = itemView
					.findViewById(utils.getViewId(R.id.opinionView));

			holder.commentListView = (ListView) itemView
					.findViewById(utils.getViewId(R.id.commentListView));
			holder.thReason = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.thReason));
			holder.itemsView = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.itemsView));
			holder.cause = (TextView) itemView.findViewById(utils.getViewId(R.id.cause));
			holder.writeImage = (ImageView) itemView.findViewById(utils.getViewId(R.id.writeImage));
			holder.readView = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.readView));

			holder.voiceListView = (ListView) itemView
					.findViewById(utils.getViewId(R.id.voiceListView));

			// 设置文件传阅列表字体变大
			if (Feature.FEATURE_BIG_FONT && context != null) {
				int titleTextSize = context.getResources().getDimensionPixelSize(
						utils.getDimenId(R.dimen.text_size_xl));
				holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						titleTextSize);
			}
			// This sets the starting visibility of the comment block. Later steps may hide it
			// again for an empty comment, or show it again when the comment carries attachments.
			if(Feature.FEATURE_CANCEL_OPINION){
				holder.comment.setVisibility(View.GONE);
			}else{
				holder.comment.setVisibility(View.VISIBLE);
			}
			itemView.setTag(holder);
			// The fragment receives this Dictionary through view tags, so these key names are what
			// its click handlers rely on.
			Dictionary dic = new Dictionary();
			dic.put("id", JSONHelper.getString(obj, "id"));
			dic.put("formId", JSONHelper.getString(obj, "formId"));
			dic.put("info_id", JSONHelper.getString(obj, "info_id"));
			dic.put("pid", JSONHelper.getString(obj, "pid"));
			dic.put("pnid", JSONHelper.getString(obj, "pnid"));
			dic.put("type", JSONHelper.getString(obj, "type"));
			dic.put("listView", holder.commentListView);
			dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
			dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
			dic.put("wfId", JSONHelper.getString(obj, "wfId"));
			dic.put("mustOpinion", JSONHelper.getString(obj, "mustOpinion"));
			dic.put("actName", JSONHelper.getString(obj, "actName"));
			dic.put("backReason", JSONHelper.getString(obj, "backReason"));
			String avatar = JSONHelper.getString(obj, "userIcon");
			holder.itemsName.setText(JSONHelper.getString(obj, "name"));
			holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
			dic.put("hasHandWrite",
					JSONHelper.getBoolean(obj, "hasHandWrite", false));
			dic.put("voiceId", JSONHelper.getString(obj, "voiceId", ""));

			dic.put("singXFormQPMode",
					JSONHelper.getString(obj, "sing_xform_qpmode", ""));
			dic.put("singXFormAotu",
					JSONHelper.getString(obj, "sing_xform_aotu", ""));
			dic.put("singXFormName",
					JSONHelper.getString(obj, "sing_xform_name", ""));

			// The textOpinion key is added only when the row has a non-empty text opinion;
			// otherwise it is absent rather than false.
			if (StringHelper.isNotNullAndEmpty(JSONHelper.getString(obj,
					"textOpinion", ""))) {
				dic.put("textOpinion", true);
			}
			String content = JSONHelper.getString(obj, "itemsContent");
			// Status "1" makes the title bold, and with the new-file feature a non-empty title
			// gets the "[新]" prefix, so "Notice" becomes "[新]Notice".
			if ("1".equals(JSONHelper.getString(obj, "status"))) {
				holder.itemsContent.getPaint().setFakeBoldText(true);
					if(StringHelper.isNotNullAndEmpty(content) && Feature.FEATURE_NEW_FILE_SIGN){
						content = "[新]" + content;
					}
					if(Project.PROJECT_NMG_BGT_ZWJST){
						holder.itemsContent.setTextColor(context.getResources().getColor(R.color.oa_red));
					}
			} else {
				holder.itemsContent.getPaint().setFakeBoldText(false);
			}
			holder.itemsContent.setText(content);
			
			// Two separate flags control the back-reason indicators: thReason and cause each show
			// only when their own flag is on and backReason is non-empty.
			if (Feature.FEATURE_BACK_REASON){
				if (StringHelper.isNotNullAndEmpty(JSONHelper.getString(obj, "backReason"))) {
					holder.thReason.setVisibility(View.VISIBLE);	//拟稿人退回意见
				}else {
					holder.thReason.setVisibility(View.GONE);
				}
			}else{
				holder.thReason.setVisibility(View.GONE);
			}
			if (Feature.FEATURE_BACK_REASON_TOP){
				if (StringHelper.isNotNullAndEmpty(JSONHelper.getString(obj, "backReason"))) {
					holder.cause.setVisibility(View.VISIBLE);	//拟稿人退回意见
				}else {
					holder.cause.setVisibility(View.GONE);
				}
			}else{
				holder.cause.setVisibility(View.GONE);
			}
			if (Feature.FEATURE_TODO_LIST_NO_OPINION){
				holder.itemsView.setVisibility(View.GONE);
			}else{
				holder.itemsView.setVisibility(View.VISIBLE);
			}
			// Any positive isUrgent value shows the urgent icon.
			if (JSONHelper.getInt(obj, "isUrgent") > 0) {
				holder.itemsUrgentIcon.setVisibility(View.VISIBLE);
				holder.itemsUrgentIcon.setImageResource(utils
						.getDrawableId(R.drawable.file_status_urgent));
			} else {
				holder.itemsUrgentIcon.setVisibility(View.GONE);
			}

			// isTimeout "1" shows the timeout icon and "2" the stronger one; "0", a missing key or
			// any other value hides it.
			if ("0".equals(JSONHelper.getString(obj, "isTimeout"))) {
				holder.itemsTipIcon.setVisibility(View.GONE);
			} else if ("1".equals(JSONHelper.getString(obj, "isTimeout"))) {
				holder.itemsTipIcon.setVisibility(View.VISIBLE);
				holder.itemsTipIcon.setImageResource(utils
						.getDrawableId(R.drawable.file_status_timeout));
			} else if ("2".equals(JSONHelper.getString(obj, "isTimeout"))) {
				holder.itemsTipIcon.setVisibility(View.VISIBLE);
				holder.itemsTipIcon.setImageResource(utils
						.getDrawableId(R.drawable.file_status_very_timeout));
			} else {
				holder.itemsTipIcon.setVisibility(View.GONE);
			}

			// A missing isAttention counts as followed. The dictionary stores the opposite value,
			// the state a click should switch to, so a followed row stores "false".
			if (JSONHelper.getBoolean(obj, "isAttention", true)) {
				holder.attentionIcon.setImageDrawable(filesFragment.getResources()
						.getDrawable(utils.getDrawableId(R.drawable.ic_attention)));
				holder.attentionText.setText("已关注");
				dic.put("isAttention", "false");
			} else {
				holder.attentionIcon.setImageDrawable(filesFragment.getResources()
						.getDrawable(utils.getDrawableId(R.drawable.ic_no_attention)));
				holder.attentionText.setText("关注");
				dic.put("isAttention", "true");
			}

			// The icon is hidden when documents is missing or empty. Otherwise it keeps its layout
			// visibility, and its tag hands the JSONArray to the fragment on click.
			JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
			if (documents == null || documents.length() == 0) {
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
			} else {
				holder.itemsAttachmentIcon.setImageResource(utils
						.getDrawableId(R.drawable.file_status_attachment));
				holder.itemsAttachmentIcon.setTag(documents);
				holder.itemsAttachmentIcon.setOnClickListener(filesFragment);
			}

			// Stays null when the row has no comment, which the avatar handling below checks for.
			String comment_avatar = null;
			JSONObject comment = JSONHelper.getJSONObject(obj, "comment");
			if (comment == null || comment.length() == 0) {
				holder.comment.setVisibility(View.GONE);
			} else {
				comment_avatar = JSONHelper.getString(comment, "userIcon");
				holder.commentName.setText(JSONHelper.getString(comment, "name"));
				holder.commentTime.setText(JSONHelper.getString(comment, "time"));
				holder.commentContent.setText(JSONHelper.getString(comment,
						"itemsContent"));
				if(Project.PROJECT_NMG_BGT_ZWJST){
					// Voice entries are copied from the JSONArray into a list because the nested
					// adapter takes a List of objects.
					JSONArray array = JSONHelper.getJSONArray(comment, "commentVoice");
					if (array != null && array.length() > 0){
						holder.voiceListView.setVisibility(View.VISIBLE);

						List<JSONObject> list = new ArrayList<JSONObject>();
						ArrayHelper.add(list, array);
						FileOpinionVoiceAdapter adapter = new FileOpinionVoiceAdapter(filesFragment, list);
						holder.voiceListView.setAdapter(adapter);
					}else{
						holder.voiceListView.setVisibility(View.GONE);
					}
				}

				// The more button shows only when countCommnet exceeds 1. It is set only inside
				// this branch, so rows without a comment keep the layout's default.
				if (JSONHelper.getInt(obj, "countCommnet") > 1) {
					holder.moreButton.setVisibility(View.VISIBLE);
				} else {
					holder.moreButton.setVisibility(View.GONE);
				}

				JSONArray commentdocuments = JSONHelper.getJSONArray(comment,
						"documents");
				if (commentdocuments == null || commentdocuments.length() == 0) {
					holder.commentAttachmentIcon.setVisibility(View.GONE);
				} else {
					holder.commentAttachmentIcon.setVisibility(View.VISIBLE);
					// Comment attachments force the comment block visible, even when
					// FEATURE_CANCEL_OPINION hid it earlier.
					holder.comment.setVisibility(View.VISIBLE);
					holder.commentAttachmentIcon.setImageResource(utils
							.getDrawableId(R.drawable.file_status_attachment));
					holder.commentAttachmentIcon.setTag(commentdocuments);
					holder.commentAttachmentIcon.setOnClickListener(filesFragment);
				}

				// hasHandWrite
				if (JSONHelper.getBoolean(comment, "hasHandWrite", false)) {
					String pid = JSONHelper.getString(comment, "pid", "");
					String pnid = JSONHelper.getString(comment, "pnid", "");
					String time = JSONHelper.getString(comment, "time", "");
					holder.writeImage.setVisibility(View.VISIBLE);

					// The URL is built from the comment's pid, pnid and time plus the request
					// extras. It is also stored as the image's tag so the fragment can open it on
					// click.
					String handWriteUrl = EzwebClient.getHandWritePicDownloadUrl(
							pid, pnid, time, this.requestExtras);

					imageDownloader.display(holder.writeImage, handWriteUrl);
					holder.writeImage.setOnClickListener(filesFragment);
					holder.writeImage.setTag(handWriteUrl);
				} else {
					holder.writeImage.setVisibility(View.GONE);
				}
			}
			// Relative avatar paths get the server base URL put in front, so "/icons/u1.png"
			// becomes SERVER_BASE_URL + "/icons/u1.png"; qualified URLs pass through unchanged.
			if (!Utils.isQualifiedUrl(avatar)) {
				avatar = ASFApplication.SERVER_BASE_URL + avatar;
			}
			iconDownloader.display(holder.itemsUserIcon, avatar);
			// A null comment avatar skips the prefix, but it is still handed to the downloader.
			if (comment_avatar != null && !Utils.isQualifiedUrl(comment_avatar)) {
				comment_avatar = ASFApplication.SERVER_BASE_URL + comment_avatar;
			}
			iconDownloader.display(holder.commentUserIcon, comment_avatar);
			
			// 显示阅读按钮，隐藏意见按钮
			if(Project.PROJECT_NMG_BGT_ZWJST){
				holder.readView.setVisibility(View.VISIBLE);
				holder.opinionView.setVisibility(View.GONE);
			}
			// The more button gets the dictionary before the attention views are added. Because
			// the tag is the same object, those later entries are still visible through it.
			holder.moreButton.setTag(dic);
			holder.moreButton.setOnClickListener(filesFragment);
			dic.put("attentionIcon", holder.attentionIcon);
			dic.put("attentionText", holder.attentionText);
			holder.attentionView.setTag(dic);
			holder.attentionView.setOnClickListener(filesFragment);
			holder.opinionView.setTag(dic);
			holder.opinionView.setOnClickListener(filesFragment);
			// All of these views share one dictionary, so the fragment must tell click sources
			// apart by the view itself, not by the tag.
			holder.sendView.setOnClickListener(filesFragment);
			holder.sendView.setTag(dic);
			holder.thReason.setOnClickListener(filesFragment);
			holder.thReason.setTag(dic);
			holder.cause.setOnClickListener(filesFragment);
			holder.cause.setTag(dic);
			holder.itemsContent.setTag(dic);
			holder.itemsContent.setOnClickListener(filesFragment);
			holder.readView.setTag(dic);
			holder.readView.setOnClickListener(filesFragment);
		}

		return itemView;
	}

	/**
	 * Only blank rows built after this call use the new height; rows already on screen keep the
	 * old height until the list redraws them.
	 */
	public void setBlankViewHeight(int height) {
		blankViewHeight = height;
	}

}
