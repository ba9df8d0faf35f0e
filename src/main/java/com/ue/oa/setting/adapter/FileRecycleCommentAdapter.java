/*
 * Binds a list of comment JSON objects to list rows, one comment per row. The constructor drops
 * the first entry of the list it is given, so that entry is never shown. Each row shows the
 * commenter's name, time and text, and a user icon loaded by UserIconDownload. An attachment icon
 * appears only when the comment has a non-empty "documents" array; the icon carries that array as
 * its tag and sends clicks to the owning fragment.
 */
package com.ue.oa.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.setting.fragment.FileRecycleFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileRecycleCommentAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private FileRecycleFragment fileRecoveryFragment;
	private List<JSONObject> data;
	private LayoutInflater inflater;

	private UserIconDownload imageDownloader = null;

	/**
	 * The adapter keeps the caller's own list, not a copy, so the caller's list also loses its
	 * first element. A non-null list must hold at least one entry, or remove(0) throws
	 * IndexOutOfBoundsException.
	 */
	public FileRecycleCommentAdapter(FileRecycleFragment fb, List<JSONObject> data) {
		this.fileRecoveryFragment = fb;
		this.data = data;
		if (this.data != null) {
			this.data.remove(0);
		}
		// The fragment must be attached when the adapter is built, because both the inflater and
		// the icon downloader come from its activity.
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
		ViewHolder holder = null;
		// A recycled row already has its ViewHolder as its tag, so the view lookups run only when
		// a new row is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(utils.getLayoutId(R.layout.file_list_comment_item), parent, false);

			holder = new ViewHolder();

			holder.comment = (LinearLayout) convertView.findViewById(utils.getViewId(R.id.comment));
			holder.commentUserIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.commentUserIcon));
			holder.commentAttachmentIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.commentAttachmentIcon));
			holder.commentName = (TextView) convertView.findViewById(utils.getViewId(R.id.commentName));
			holder.commentTime = (TextView) convertView.findViewById(utils.getViewId(R.id.commentTime));
			holder.commentContent = (TextView) convertView.findViewById(utils.getViewId(R.id.commentContent));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj = data.get(position);

		String userIcon = JSONHelper.getString(obj, "userIcon");

		holder.commentName.setText(JSONHelper.getString(obj, "name"));
		holder.commentTime.setText(JSONHelper.getString(obj, "time"));
		holder.commentContent.setText(JSONHelper.getString(obj, "itemsContent"));

		JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
		// Visibility is set in both branches because a recycled row may still show the attachment
		// icon from the comment it displayed before.
		if (documents == null || documents.length() == 0) {
			holder.commentAttachmentIcon.setVisibility(View.GONE);
		} else {
			holder.commentAttachmentIcon.setVisibility(View.VISIBLE);
			holder.commentAttachmentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));
			holder.commentAttachmentIcon.setTag(documents);
			holder.commentAttachmentIcon.setOnClickListener(fileRecoveryFragment);

		}

		// A relative icon path is joined to the server base URL, so a value such as
		// "/icons/u1.png" becomes SERVER_BASE_URL + "/icons/u1.png". A value that is already a
		// full URL is used as it is.
		if (!Utils.isQualifiedUrl(userIcon)) {
			userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
		}

		imageDownloader.display(holder.commentUserIcon, userIcon);

		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so that binding a recycled row needs no
	 * findViewById calls.
	 */
	static class ViewHolder {

		LinearLayout comment;
		ImageView commentUserIcon;
		ImageView commentAttachmentIcon;
		TextView commentName;
		TextView commentTime;
		TextView commentContent;
	}

}
