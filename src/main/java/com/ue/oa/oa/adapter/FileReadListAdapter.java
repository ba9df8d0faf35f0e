/*
 * Renders rows of a file list from JSON objects, either as a blank placeholder row or as a full
 * item row showing sender, title, status icons, the first comment, attachments and action buttons.
 * getView reads each row's fields, sets text, icons and visibility through feature and project
 * flags, and starts avatar and handwriting image downloads. It packs the item's identifiers into
 * one Dictionary and tags it onto every action view, and the fragment, registered as the click
 * listener, reads it back on click. setBlankViewHeight must be called before blank rows are drawn,
 * because their height is derived from that value.
 */
package com.ue.oa.oa.adapter;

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
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.oa.fragment.FileReadFragment;
import com.ue.oa.setting.util.ImageDownload;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.StringHelper;

/**
 * 文件列表适配器
 *
 */
public class FileReadListAdapter extends BaseAdapter {

	/**
	 * Taken from the fragment's activity at construction. It is checked for null before it is used
	 * for the big-font dimension.
	 */
	private Context context;
	private List<JSONObject> data;
	/**
	 * Registered as the click listener on every clickable view in a row, so all row actions are
	 * handled by this fragment.
	 */
	private FileReadFragment filesFragment;
	/**
	 * Height in pixels supplied through setBlankViewHeight; blank rows use this value minus 95.
	 */
	private int blankViewHeight;
	/**
	 * Maps the R layout, view, drawable and dimen ids before each inflate, lookup or image load.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private LayoutInflater inflater;
	// 头像及手写意见图片下载器
	private UserIconDownload iconDownloader = null;
	/**
	 * Loads the first comment's handwritten-opinion image into writeImage.
	 */
	private ImageDownload imageDownloader = null;
	/**
	 * One holder instance shared by the adapter: each normal row overwrites its fields and is
	 * tagged with this same object.
	 */
	ViewHolder holder = new ViewHolder();

	/**
	 * Construct only while the fragment is attached, because the context, the inflater and both
	 * downloaders come from getActivity().
	 */
	public FileReadListAdapter(FileReadFragment filesFragment, List<JSONObject> data) {
		this.filesFragment = filesFragment;
		this.context=filesFragment.getActivity();
		this.data = data;
		inflater = (LayoutInflater) filesFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iconDownloader = new UserIconDownload(filesFragment.getActivity());
		imageDownloader = new ImageDownload(filesFragment.getActivity());
	}

	@Override
	public int getCount() {
		// Blank placeholder rows are ordinary entries in data flagged isBlankView, so they are
		// counted here too.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids shift whenever data is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh view and ignores convertView, so no state carries over from
		// a recycled row.
		JSONObject obj = data.get(position);
		// A missing isBlankView flag counts as false, so the row is built as a normal item.
		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
		View itemView = null;
		if (isBlankView) {
			itemView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
			// Worked example: with setBlankViewHeight(600) the blank row is 505 px tall,
			// MATCH_PARENT wide.
			android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
			itemView.setLayoutParams(lp);
		} else {
			itemView = inflater.inflate(utils.getLayoutId(R.layout.file_list_item), parent, false);
			holder.itemsUserIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsName));
			holder.itemsAttachmentIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsUrgentIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsUrgentIcon));
			holder.itemsTipIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsTipIcon));
			holder.itemsTime = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsContent));
			// Title taps go to the fragment, which reads the Dictionary set as this view's tag
			// further down.
			holder.itemsContent.setOnClickListener(filesFragment);
			holder.comment = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.comment));
			holder.commentUserIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.commentUserIcon));
			holder.commentName = (TextView) itemView.findViewById(utils.getViewId(R.id.commentName));
			holder.commentTime = (TextView) itemView.findViewById(utils.getViewId(R.id.commentTime));
			holder.commentContent = (TextView) itemView.findViewById(utils.getViewId(R.id.commentContent));
			holder.commentAttachmentIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.commentAttachmentIcon));
			holder.moreButton = (Button) itemView.findViewById(utils.getViewId(R.id.moreButton));
			holder.attentionView = itemView.findViewById(utils.getViewId(R.id.attentionView));
			holder.sendView = itemView.findViewById(utils.getViewId(R.id.sendView));
			holder.attentionIcon = (ImageButton) itemView.findViewById(utils.getViewId(R.id.attentionIcon));
			holder.attentionText = (TextView) itemView.findViewById(utils.getViewId(R.id.attentionText));
			holder.opinionView = itemView.findViewById(utils.getViewId(R.id.opinionView));
			holder.commentListView = (ListView) itemView.findViewById(utils.getViewId(R.id.commentListView));
			holder.thReason = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.thReason));//退回原因按钮
			holder.itemsView = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.itemsView));

			holder.cause = (TextView) itemView.findViewById(utils.getViewId(R.id.cause));//退回原因文字
			
			holder.writeImage = (ImageView) itemView.findViewById(utils.getViewId(R.id.writeImage));//手写意见
			
			holder.readView = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.readView));//浏览成功按钮
			
			// With the big-font feature on, the title size is set in raw pixels from the
			// text_size_xl dimension.
			if (Feature.FEATURE_BIG_FONT && context != null) {
				int titleTextSize = context.getResources().getDimensionPixelSize(utils.getDimenId(R.dimen.text_size_xl));
				holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			}

			
			
			// The opinion area's visibility is decided here first, then revised by the comment
			// checks and the final hiding step below.
			if (Feature.FEATURE_CANCEL_OPINION) {
				holder.comment.setVisibility(View.GONE);
			} else {
				holder.comment.setVisibility(View.VISIBLE);
			}

			itemView.setTag(holder);
			
			// Gathers the item's identifiers and workflow fields for the click handlers, which
			// receive it as the tag of each action view.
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
			String userIcon = JSONHelper.getString(obj, "userIcon");
			holder.itemsName.setText(JSONHelper.getString(obj, "name"));
			holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
			// hasHandWrite defaults to false. textOpinion is only put when the item's text opinion
			// is non-empty, so an absent key means there is none.
			dic.put("hasHandWrite", JSONHelper.getBoolean(obj, "hasHandWrite", false));
			if (StringHelper.isNotNullAndEmpty(JSONHelper.getString(obj, "textOpinion", ""))) {
				dic.put("textOpinion", true);
			}
			if ("1".equals(JSONHelper.getString(obj, "status"))) {
				// 状态为1时标题内容加粗
				holder.itemsContent.getPaint().setFakeBoldText(true);
			} else {
				holder.itemsContent.getPaint().setFakeBoldText(false);
			}
			holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));

			// The back-reason button shows only when the feature is on and backReason is
			// non-empty; otherwise it is hidden.
			if (Feature.FEATURE_BACK_REASON) {
				if (StringHelper.isNotNullAndEmpty(JSONHelper.getString(obj, "backReason"))) {
					holder.thReason.setVisibility(View.VISIBLE);
				} else {
					holder.thReason.setVisibility(View.GONE);
				}
			} else{
				holder.thReason.setVisibility(View.GONE);
			}
			
			// The back-reason text view follows the same rule, under its own feature flag.
			if (Feature.FEATURE_BACK_REASON_TOP) {
				if (StringHelper.isNotNullAndEmpty(JSONHelper.getString(obj, "backReason"))) {
					holder.cause.setVisibility(View.VISIBLE);
				} else {
					holder.cause.setVisibility(View.GONE);
				}
			} else {
				holder.cause.setVisibility(View.GONE);
			}
			
			// With the no-opinion feature on, the itemsView section is hidden.
			if (Feature.FEATURE_TODO_LIST_NO_OPINION) {
				holder.itemsView.setVisibility(View.GONE);
			} else {
				holder.itemsView.setVisibility(View.VISIBLE);
			}
			
			
		
			
			// Any positive isUrgent value shows the urgent icon; 0 or a missing value hides it.
			int urgent = JSONHelper.getInt(obj, "isUrgent");
			if (urgent > 0) {
				holder.itemsUrgentIcon.setVisibility(View.VISIBLE);
				holder.itemsUrgentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_urgent));
			} else {
				holder.itemsUrgentIcon.setVisibility(View.GONE);
			}

			// isTimeout "1" shows the timeout icon and "2" the stronger timeout icon; "0" and any
			// other value hide the tip icon.
			if ("0".equals(JSONHelper.getString(obj, "isTimeout"))) {
				holder.itemsTipIcon.setVisibility(View.GONE);
			} else if ("1".equals(JSONHelper.getString(obj, "isTimeout"))) {
				holder.itemsTipIcon.setVisibility(View.VISIBLE);
				holder.itemsTipIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_timeout));
			} else if ("2".equals(JSONHelper.getString(obj, "isTimeout"))) {
				holder.itemsTipIcon.setVisibility(View.VISIBLE);
				holder.itemsTipIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_very_timeout));
			} else {
				holder.itemsTipIcon.setVisibility(View.GONE);
			}
			// A missing isAttention counts as followed. The Dictionary stores the opposite of the
			// current state, for example "false" while followed, which is the value the click
			// handler receives.
			if (JSONHelper.getBoolean(obj, "isAttention", true)) {
				holder.attentionIcon.setImageDrawable(filesFragment.getResources().getDrawable(utils.getDrawableId(R.drawable.ic_attention)));
				holder.attentionText.setText("已关注");
				dic.put("isAttention", "false");
			} else {
				holder.attentionIcon.setImageDrawable(filesFragment.getResources().getDrawable(utils.getDrawableId(R.drawable.ic_no_attention)));
				holder.attentionText.setText("关注");
				dic.put("isAttention", "true");
			}

			// With attachments present, the icon is tagged with the documents array, so the
			// fragment's click handler gets the attachment list from the view.
			JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
			if (documents == null || documents.length() == 0) {
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
			} else {
				holder.itemsAttachmentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));
				holder.itemsAttachmentIcon.setTag(documents);
				holder.itemsAttachmentIcon.setOnClickListener(filesFragment);
			}

			// 第一条意见的头像路径
			String commentUserIcon = null;
			JSONObject comment = JSONHelper.getJSONObject(obj, "comment"); // 第一条意见
			if (comment == null || comment.length() == 0) { //没有意见时隐藏意见区域
				holder.comment.setVisibility(View.GONE);
			} else {
				commentUserIcon = JSONHelper.getString(comment, "userIcon");
				holder.commentName.setText(JSONHelper.getString(comment, "name"));
				holder.commentTime.setText(JSONHelper.getString(comment, "time"));
				holder.commentContent.setText(JSONHelper.getString(comment, "itemsContent"));
				// The count key is read as spelled here. A count of 3 shows the more button, while
				// 1 or a missing count hides it.
				if (JSONHelper.getInt(obj, "countCommnet") > 1) {
					holder.moreButton.setVisibility(View.VISIBLE);
				} else {
					holder.moreButton.setVisibility(View.GONE);
				}

				// Comment attachments make the opinion area visible again, even when the comment
				// area was hidden above.
				JSONArray commentdocuments = JSONHelper.getJSONArray(comment, "documents");

				if (commentdocuments == null || commentdocuments.length() == 0) {
					holder.commentAttachmentIcon.setVisibility(View.GONE);
				} else {
					holder.commentAttachmentIcon.setVisibility(View.VISIBLE);
					holder.comment.setVisibility(View.VISIBLE);
					holder.commentAttachmentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));
					holder.commentAttachmentIcon.setTag(commentdocuments);// 为附件图标指定附件列表Json数组
					holder.commentAttachmentIcon.setOnClickListener(filesFragment);
				}
				
				//手写意见
				boolean hasHandWrite = JSONHelper.getBoolean(comment,"hasHandWrite", false);
				// Only a comment flagged hasHandWrite gets the image. Its pid, pnid and time, each
				// defaulting to "", build the download URL.
				if (hasHandWrite) {
					String pid = JSONHelper.getString(comment, "pid", "");
					String pnid = JSONHelper.getString(comment, "pnid", "");
					String time = JSONHelper.getString(comment, "time", "");
					
					holder.writeImage.setVisibility(View.VISIBLE);
					
					String url = EzwebClient.getHandWritePicDownloadUrl(pid, pnid, time, null);
					imageDownloader.display(holder.writeImage, url);
					holder.writeImage.setOnClickListener(filesFragment);
					// The URL is stored as the tag so the fragment's click handler can open the
					// same image.
					holder.writeImage.setTag(url);
				}else{
					holder.writeImage.setVisibility(View.GONE);
				}
				
				
			}

			// Relative avatar paths are prefixed with the server base URL, for example
			// "/icon/u1.png" becomes SERVER_BASE_URL + "/icon/u1.png".
			if (!Utils.isQualifiedUrl(userIcon)) {
				userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
			}
			iconDownloader.display(holder.itemsUserIcon, userIcon);

			// commentUserIcon stays null when there is no comment. The null check keeps it from
			// being prefixed, and the null path is then passed to the downloader as is.
			if (commentUserIcon != null && !Utils.isQualifiedUrl(commentUserIcon)) {
				commentUserIcon = ASFApplication.SERVER_BASE_URL + commentUserIcon;
			}
			iconDownloader.display(holder.commentUserIcon, commentUserIcon);
			
			//浏览成功按钮
			if (Project.PROJECT_NMG_BGT_ZWJST) {
				holder.readView.setVisibility(View.VISIBLE);
				holder.opinionView.setVisibility(View.GONE);
			}

			holder.moreButton.setTag(dic);
			holder.moreButton.setOnClickListener(filesFragment);

			// The attention icon and text go into the shared Dictionary so the click handler can
			// update them after toggling. Every view tagged with this Dictionary sees them, since
			// it is one object.
			dic.put("attentionIcon", holder.attentionIcon);
			dic.put("attentionText", holder.attentionText);
			
			// 关注、意见、发送部分的初始化
			holder.attentionView.setTag(dic); // 设置点击事件参数
			holder.attentionView.setOnClickListener(filesFragment);
			holder.opinionView.setTag(dic);
			holder.opinionView.setOnClickListener(filesFragment);
			// The send, back-reason, cause, title and read views all carry the same Dictionary, so
			// the fragment tells them apart by the clicked view.
			holder.sendView.setOnClickListener(filesFragment);
			holder.sendView.setTag(dic);
			
			//此两处为退回选项的点击事件
			holder.thReason.setOnClickListener(filesFragment);
			holder.thReason.setTag(dic);
			
			holder.cause.setOnClickListener(filesFragment);
			holder.cause.setTag(dic);
			
			holder.itemsContent.setTag(dic);
			holder.itemsContent.setOnClickListener(filesFragment);
			
			holder.readView.setTag(dic);
			holder.readView.setOnClickListener(filesFragment);
			
			// These calls run after every branch above, so for each normal row these six views end
			// up hidden, whatever the flags and item data checked earlier.
			holder.itemsView.setVisibility(View.GONE);
			holder.comment.setVisibility(View.GONE);
			holder.cause.setVisibility(View.GONE);
			
			holder.itemsAttachmentIcon.setVisibility(View.GONE);
			
			holder.itemsUrgentIcon.setVisibility(View.GONE);
			holder.itemsTipIcon.setVisibility(View.GONE);
			
		}
		return itemView;
	}

	/**
	 * Call before the list lays out blank rows; until then the field is 0.
	 */
	public void setBlankViewHeight(int blankViewHeight) {
		this.blankViewHeight = blankViewHeight;
	}

	/**
	 * Holds the lookups of one inflated item row; the single shared instance is refilled on every
	 * normal getView call.
	 */
	static class ViewHolder {
		ImageView itemsUserIcon;
		TextView itemsName;
		ImageView itemsAttachmentIcon;
		ImageView itemsUrgentIcon;
		ImageView itemsTipIcon;
		TextView itemsTime;
		TextView itemsContent;

		LinearLayout comment;
		ImageView commentUserIcon;
		TextView commentName;
		TextView commentTime;
		TextView commentContent;
		ImageView commentAttachmentIcon;
		Button moreButton;

		View attentionView;
		View sendView;
		ImageButton attentionIcon;
		TextView attentionText;
		View opinionView;

		ListView commentListView;
		
		//退回原因
		LinearLayout thReason;
		LinearLayout itemsView;
		TextView cause;
		
		//手写意见图片
		ImageView writeImage;
		
		//浏览成功按钮
		LinearLayout readView;
	}

}
