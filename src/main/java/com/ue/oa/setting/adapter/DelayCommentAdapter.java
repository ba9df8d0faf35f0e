/*
 * Lists comment rows for DelayFragment from a list of JSONObjects. The constructor removes the
 * first element of the caller's list, leaving only the comments. The adapter keeps that same list
 * object, so later changes the caller makes show up in the rows. getView reuses convertView
 * through a ViewHolder, fills in name, time and itemsContent, and loads the user icon. It tags the
 * attachment icon with the documents array, with the fragment as click listener.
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
import com.ue.oa.setting.fragment.DelayFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelayCommentAdapter extends BaseAdapter {

	static class ViewHolder {

		LinearLayout comment;
		ImageView commentUserIcon;
		ImageView commentAttachmentIcon;
		TextView commentName;
		TextView commentTime;
		TextView commentContent;
	}

	/**
	 * A raw List that holds JSONObjects; getView casts each element back.
	 */
	private List data;

	private LayoutInflater inflater;
	private static String TAG = "DelayCommentAdapter";

	private DelayFragment slowWorkFragment;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private UserIconDownload imageDownloader = null;

	public DelayCommentAdapter(DelayFragment slowWorkFragment, List<JSONObject> data) {
		this.slowWorkFragment = slowWorkFragment;
		this.data = data;

		// 取出评论
		if (data != null) {
			// Removes index 0 in place from the caller's list, so a non-null list must hold at
			// least one element when the adapter is created.
			data.remove(0);
		}

		inflater = (LayoutInflater) slowWorkFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageDownloader = new UserIconDownload(slowWorkFragment.getActivity());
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

		ViewHolder holder;

		// Inflation and the view lookups happen only for a fresh row; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {

			convertView = inflater.inflate(
					utils.getLayoutId(R.layout.file_list_comment_item), parent,
					false);

			holder = new ViewHolder();

			holder.comment = (LinearLayout) convertView.findViewById(utils
					.getViewId(R.id.comment));

			holder.commentUserIcon = (ImageView) convertView.findViewById(utils
					.getViewId(R.id.commentUserIcon));

			holder.commentAttachmentIcon = (ImageView) convertView
					.findViewById(utils.getViewId(R.id.commentAttachmentIcon));

			holder.commentName = (TextView) convertView.findViewById(utils
					.getViewId(R.id.commentName));

			holder.commentTime = (TextView) convertView.findViewById(utils
					.getViewId(R.id.commentTime));

			holder.commentContent = (TextView) convertView
					.findViewById(utils.getViewId(R.id.commentContent));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj = (JSONObject) data.get(position);
		String userIcon = JSONHelper.getString(obj, "userIcon");
		holder.commentName.setText(JSONHelper.getString(obj, "name"));
		holder.commentTime.setText(JSONHelper.getString(obj, "time"));
		holder.commentContent.setText(JSONHelper
				.getString(obj, "itemsContent"));

		// 点击附件事件
		JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
		// The icon is shown only for a non-empty documents array, and that array is the tag the
		// fragment reads on click. The else branch hides the icon so a recycled row does not keep
		// a previous row's attachment.
		if (documents != null && documents.length() != 0) {
			holder.commentAttachmentIcon.setVisibility(View.VISIBLE);
			holder.commentAttachmentIcon.setImageResource(utils
					.getDrawableId(R.drawable.file_status_attachment));
			holder.commentAttachmentIcon.setTag(documents);
			holder.commentAttachmentIcon.setOnClickListener(slowWorkFragment);
		} else {
			holder.commentAttachmentIcon.setVisibility(View.GONE);
		}
		// Paths that are not qualified URLs are prefixed with SERVER_BASE_URL; qualified URLs are
		// used as they are.
		if (!Utils.isQualifiedUrl(userIcon))
			userIcon = ASFApplication.SERVER_BASE_URL + userIcon;

		imageDownloader.display(holder.commentUserIcon, userIcon);

		return convertView;
	}
}
