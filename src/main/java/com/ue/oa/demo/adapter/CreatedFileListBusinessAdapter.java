/*
 * Builds list rows for message-style items, where each JSON object gives an app name, a message
 * title, a new-message count, a send time and an app icon. Items flagged isBlankView become a
 * filler row whose height comes from setBlankViewHeight. One ImageDownloader is configured in the
 * constructor and serves every row. Under Feature.TEST the icon comes from a local resource looked
 * up by the app_icon value; otherwise it is fetched from the server.
 */
package com.ue.oa.demo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.bitmap.ImageDownloader;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.List;

import org.json.JSONObject;

import xsf.Value;
import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class CreatedFileListBusinessAdapter extends BaseAdapter {

	private List<JSONObject> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	private static ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * Shared by all rows, so per-row settings such as the loading view are set right before each
	 * display call.
	 */
	private ImageDownloader imageDownloader = null;

	public CreatedFileListBusinessAdapter(Context context,
			List<JSONObject> data) {
		mContext = context;
		mData = data;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Configured once: every icon is requested at 100 by 100, with separate drawables for
		// loading, failure and no image.
		imageDownloader = new ImageDownloader(mContext, false);
		imageDownloader.setWidth(100);
		imageDownloader.setHeight(100);
		imageDownloader.setType(1);

		imageDownloader.setLoadingImage(utils
				.getDrawableId(R.drawable.image_loading));
		imageDownloader.setErrorImage(utils
				.getDrawableId(R.drawable.image_error));
		imageDownloader.setNoImage(utils.getDrawableId(R.drawable.image_no));

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView itemsIcon;
		TextView itemsTitle;
		TextView itemsText;
		TextView itemsTime;
		TextView itemsCount;
	}

	/**
	 * A fresh row is inflated on each call; convertView is not reused, so nothing from an earlier
	 * item can carry over.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject obj = mData.get(position);
		View view;

		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);

		if (isBlankView) {
			view = mInflater.inflate(
					utils.getLayoutId(R.layout.file_blank_page), parent, false);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
			view.setLayoutParams(lp);
		} else {

			view = mInflater.inflate(
					utils.getLayoutId(R.layout.demo_message_item),
					parent, false);

			ViewHolder holder = new ViewHolder();

			holder.itemsIcon = (ImageView) view
					.findViewById(utils.getViewId(R.id.itemsIcon));
			holder.itemsTitle = (TextView) view
					.findViewById(utils.getViewId(R.id.itemsTitle));
			holder.itemsText = (TextView) view
					.findViewById(utils.getViewId(R.id.itemsText));
			holder.itemsTime = (TextView) view
					.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsCount = (TextView) view
					.findViewById(utils.getViewId(R.id.itemsCount));

			view.setTag(holder);

			String imageUrl = "";

			imageUrl = JSONHelper.getString(obj, "app_icon");
			holder.itemsTitle.setText(JSONHelper.getString(obj, "app_name"));
			holder.itemsText.setText(JSONHelper.getString(obj, "msg_title"));

			// A missing count defaults to 0. Counts above 99 are capped for display: 150 shows
			// 99+, 7 shows 7, and 0 or less hides the badge.
			int msgCount = JSONHelper.getInt(obj, "new_msg_count", 0);
			if (msgCount > 0) {
				if (msgCount > 99) {
					holder.itemsCount.setText("99+");
				} else {
					holder.itemsCount.setText(Value.getString(msgCount));
				}
				holder.itemsCount.setVisibility(View.VISIBLE);
			} else {
				holder.itemsCount.setVisibility(View.GONE);
			}

			String sendTime = JSONHelper.getString(obj, "send_time");

			// Only a non-empty send_time is passed to DateHelper with the yyyy-MM-dd pattern;
			// otherwise the time text is blank.
			if (StringHelper.isNotNullAndEmpty(sendTime)) {
				sendTime = DateHelper.toDescription(sendTime, "yyyy-MM-dd");
			} else {
				sendTime = "";
			}

			holder.itemsTime.setText(sendTime);

			if (Feature.TEST) {
				// 使用本地图片
				if (!TextUtils.isEmpty(imageUrl)) {
					// Runs only for a non-empty app_icon; an empty one leaves the icon view with
					// whatever image the layout gives it.
					int iconResource = SystemUtils.getAppIconResource(mContext,
							imageUrl);
					holder.itemsIcon.setImageResource(iconResource);
				}
			} else {
				// SERVER_BASE_URL is prefixed unconditionally here, with no check for an already
				// full URL, so app_icon is treated as a server-relative path.
				imageUrl = new StringBuilder()
						.append(ASFApplication.SERVER_BASE_URL)
						.append(imageUrl).toString();
				// No progress view is used for these rows.
				imageDownloader.setLoadingView(null);
				imageDownloader.display(holder.itemsIcon, imageUrl);
			}
		}

		return view;
	}

	private int blankViewHeight;

	public void setBlankViewHeight(int blankViewHeight) {
		this.blankViewHeight = blankViewHeight;
	}

}
