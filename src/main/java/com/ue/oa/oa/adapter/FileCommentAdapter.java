/*
 * Shows a file's comments from a list of JSON objects, one row per comment. The constructor drops
 * the list's first entry. Each row shows the name, time, text and user icon, plus an attachment
 * icon, a handwriting image and, under a project flag, a nested voice list when the data has them.
 * Clicks on the attachment icon and the handwriting image go to the owning FileFragment, which
 * reads the documents array or the image URL from the clicked view's tag.
 */
package com.ue.oa.oa.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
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

public class FileCommentAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private FileFragment filesFragment;
	private LayoutInflater inflater;
	private List<JSONObject> data;

	private UserIconDownload imageDownloader = null;

	private ImageDownload imageDownload = null;
	private Bundle requestExtras;

	public FileCommentAdapter(FileFragment filesFragment, List<JSONObject> data, Bundle requestExtras) {
		this.filesFragment = filesFragment;
		this.data = data;
		if (this.data != null) {
			// The caller's list is changed in place. Its first entry is removed, so 5 entries give
			// 4 rows. A non-null list must therefore hold at least one entry.
			this.data.remove(0);
		}
		this.inflater = (LayoutInflater) this.filesFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Two loaders are used: one for user avatars and one for handwriting images.
		this.imageDownloader = new UserIconDownload(this.filesFragment.getActivity());
		this.imageDownload = new ImageDownload(this.filesFragment.getActivity());
		// Passed on when building handwriting image URLs.
		this.requestExtras = requestExtras;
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
	 * Holds a row's child views; it is set as the row's tag.
	 */
	static class ViewHolder {
		LinearLayout comment;
		ImageView commentUserIcon;
		ImageView commentAttachmentIcon;
		TextView commentName;
		TextView commentTime;
		TextView commentContent;
		ImageView writeImage;
		ListView voiceListView;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A new row is inflated on every call; contentView is ignored, so the holder is rebuilt
		// each time.
		View view = inflater.inflate(utils.getLayoutId(R.layout.file_list_comment_item), parent, false);
		ViewHolder holder = new ViewHolder();

		holder.comment = (LinearLayout) view.findViewById(utils.getViewId(R.id.comment));
		holder.commentUserIcon = (ImageView) view.findViewById(utils.getViewId(R.id.commentUserIcon));
		holder.commentAttachmentIcon = (ImageView) view.findViewById(utils.getViewId(R.id.commentAttachmentIcon));
		holder.commentName = (TextView) view.findViewById(utils.getViewId(R.id.commentName));
		holder.commentTime = (TextView) view.findViewById(utils.getViewId(R.id.commentTime));
		holder.commentContent = (TextView) view.findViewById(utils.getViewId(R.id.commentContent));
		holder.writeImage = (ImageView) view.findViewById(utils.getViewId(R.id.writeImage));
		holder.voiceListView = (ListView) view.findViewById(utils.getViewId(R.id.voiceListView));
		view.setTag(holder);

		JSONObject obj = data.get(position);

		String userIcon = JSONHelper.getString(obj, "userIcon");
		boolean hasHandWrite = JSONHelper.getBoolean(obj, "hasHandWrite", false);
		holder.commentName.setText(JSONHelper.getString(obj, "name"));
		holder.commentTime.setText(JSONHelper.getString(obj, "time"));
		holder.commentContent.setText(JSONHelper.getString(obj, "itemsContent"));

		JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
		// Shown only for a non-empty "documents" array. The array becomes the icon's tag, so the
		// fragment's click handler knows which files belong to the comment.
		if (documents != null && documents.length() != 0) {
			holder.commentAttachmentIcon.setVisibility(View.VISIBLE);
			holder.commentAttachmentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));
			holder.commentAttachmentIcon.setTag(documents);
			holder.commentAttachmentIcon.setOnClickListener(filesFragment);
		} else {
			holder.commentAttachmentIcon.setVisibility(View.GONE);
		}

		// When the flag is off, the voice list keeps whatever visibility the layout gives it.
		if (Project.PROJECT_NMG_BGT_ZWJST) {

			JSONArray commentVoice = JSONHelper.getJSONArray(obj, "commentVoice");
			if (commentVoice != null && commentVoice.length() > 0) {
				holder.voiceListView.setVisibility(View.VISIBLE);
				List<JSONObject> commentVoicedata = new ArrayList<JSONObject>();
				// Copies the JSON array's entries into a list, because the voice adapter takes a
				// List.
				ArrayHelper.add(commentVoicedata, commentVoice);
				FileOpinionVoiceAdapter voiceAdapter = new FileOpinionVoiceAdapter(filesFragment, commentVoicedata);
				holder.voiceListView.setAdapter(voiceAdapter);

			} else {
				holder.voiceListView.setVisibility(View.GONE);
			}
		}

		// Relative icon paths get the server base URL in front. For example, "/u/1.png" becomes
		// SERVER_BASE_URL + "/u/1.png".
		if (Utils.isQualifiedUrl(userIcon) == false) {
			userIcon = new StringBuilder().append(ASFApplication.SERVER_BASE_URL).append(userIcon).toString();
		}
		imageDownloader.display(holder.commentUserIcon, userIcon);
		if (hasHandWrite) {

			// Any missing key becomes an empty string, and the three values go into the
			// handwriting download URL.
			String pid = JSONHelper.getString(obj, "pid", "");
			String pnid = JSONHelper.getString(obj, "pnid", "");
			String time = JSONHelper.getString(obj, "time", "");

			holder.writeImage.setVisibility(View.VISIBLE);
			String url = EzwebClient.getHandWritePicDownloadUrl(pid, pnid, time, requestExtras);
			imageDownload.display(holder.writeImage, url);
			holder.writeImage.setOnClickListener(filesFragment);
			// The URL is stored as the tag so the fragment's click handler can open the same
			// image.
			holder.writeImage.setTag(url);

		} else {
			holder.writeImage.setVisibility(View.GONE);
		}
		return view;
	}
}
