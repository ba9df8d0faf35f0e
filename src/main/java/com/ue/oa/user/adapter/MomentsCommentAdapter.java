/*
 * Feeds the extra comments of one moments post into a list. The constructor drops the first entry
 * from the given JSON comment list, and getView inflates a row for each remaining object. It fills
 * each row with the commenter's name, a relative time and the content, all read from the object's
 * keys. Rows are built fresh on each call and carry their view holder as a tag.
 */
package com.ue.oa.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.bitmap.ImageDownloader;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.user.fragment.MomentsFragment;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONObject;

import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class MomentsCommentAdapter extends BaseAdapter {
	private List data;
	private LayoutInflater inflater;
	private MomentsFragment momentsFragment;

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private static String TAG = "FilesCommentAdapter";

	private ImageDownloader imageDownloader = null;

	public MomentsCommentAdapter(MomentsFragment momentsFragment,
			List<JSONObject> data) {
		this.momentsFragment = momentsFragment;

		this.data = data;

		// 第一条评论已在列表项中显示
		if (this.data != null) {
			// This removes from the caller's list itself, since the field holds the same
			// reference. The list must therefore hold at least one entry, and getCount reports one
			// fewer than the list held before.
			this.data.remove(0);
		}

		inflater = (LayoutInflater) momentsFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageDownloader = new ImageDownloader(momentsFragment.getActivity());
		imageDownloader.setWidth(100);// 缩略图宽度
		imageDownloader.setHeight(100);// 缩略图高度
		imageDownloader.setType(1);
		imageDownloader.setLoadingImage(utils
				.getDrawableId(R.drawable.image_loading));// 正在加载默认文件图案
		imageDownloader.setErrorImage(utils
				.getDrawableId(R.drawable.user_default_icon));// 加载失败图案
		imageDownloader.setNoImage(utils
				.getDrawableId(R.drawable.user_default_icon));// 无图图案
	}

	@Override
	public int getCount() {
		// Counts only the comments left after the constructor removed the first one, and data must
		// be non-null here.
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

		View view;

		// A new row is inflated on every call and convertView is not used, so no view state
		// carries over between rows.
		view = inflater.inflate(
				utils.getLayoutId(R.layout.moments_list_comment_item), parent,
				false);

		ViewHolder holder = new ViewHolder();

		holder.comment = (LinearLayout) view
				.findViewById(utils.getViewId(R.id.comment));
		holder.commentUserIcon = (ImageView) view
				.findViewById(utils.getViewId(R.id.commentUserIcon));
		holder.commentName = (TextView) view
				.findViewById(utils.getViewId(R.id.commentName));
		holder.commentTime = (TextView) view
				.findViewById(utils.getViewId(R.id.commentTime));
		holder.commentContent = (TextView) view
				.findViewById(utils.getViewId(R.id.commentContent));

		view.setTag(holder);

		JSONObject obj = (JSONObject) data.get(position);

		// The trailing colon separates the commenter's name from the content text in the row.
		holder.commentName.setText(JSONHelper.getString(obj, "commentName")
				+ ":");

		String sendTime = JSONHelper.getString(obj, "commentTime");

		// The timestamp must match the yyyy-MM-dd HH:mm:ss pattern for DateHelper to turn it into
		// a relative description. An empty or missing value leaves the time view blank.
		if (StringHelper.isNotNullAndEmpty(sendTime)) {
			sendTime = DateHelper.toDescription(sendTime,
					"yyyy-MM-dd HH:mm:ss");
		} else {
			sendTime = "";
		}

		holder.commentTime.setText(sendTime);

		holder.commentContent
				.setText(JSONHelper.getString(obj, "commentContent"));

		return view;
	}

	static class ViewHolder {
		LinearLayout comment;
		TextView commentContent;
		ImageView commentUserIcon;
		TextView commentTime;
		TextView commentName;
	}

}
