/*
 * Builds the rows of the moments feed from a list of JSON post objects. A post flagged isBlankView
 * becomes a filler page whose height comes from setBlankViewHeight. Every other post becomes a
 * full row with author, time, title, content, praise names, an image grid backed by
 * MomentsImgGridAdapter, the first comment, and like, comment, share and more controls. One
 * Dictionary per row gathers the post's fields and several of the row's views, and it is set as
 * the tag of each clickable view, all of which send clicks to the fragment.
 */
package com.ue.oa.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.user.fragment.MomentsFragment;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class MomentsListAdapter extends BaseAdapter {

	private List<JSONObject> data;
	private LayoutInflater inflater;
	private MomentsFragment momentsFragment;
	private static ResourceUtils utils = ResourceUtils.getInstance();

	private UserIconDownload imageDownloader = null;

	public MomentsListAdapter(MomentsFragment momentsFragment,
			List<JSONObject> data) {
		this.momentsFragment = momentsFragment;
		this.data = data;

		inflater = (LayoutInflater) momentsFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageDownloader = new UserIconDownload(momentsFragment.getActivity());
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
	 * Takes effect only for rows built after the call, since getView reads the value each time it
	 * inflates a blank page.
	 */
	public void setBlankViewHeight(int blankViewHeight) {
		this.blankViewHeight = blankViewHeight;
	}

	private int blankViewHeight;

	/**
	 * Shared across all getView calls; each non-blank row overwrites its fields, so afterwards it
	 * refers only to the latest row's views.
	 */
	ViewHolder holder = new ViewHolder();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		JSONObject obj = data.get(position);

		// A missing isBlankView key counts as false, so ordinary posts need no flag.
		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);

		if (isBlankView) {
			view = inflater.inflate(
					utils.getLayoutId(R.layout.file_blank_page), parent, false);

			// The filler height is the stored height less 95 pixels, so setBlankViewHeight(600)
			// gives a 505 pixel tall blank page.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
			view.setLayoutParams(lp);
		} else {
			view = inflater.inflate(
					utils.getLayoutId(R.layout.moments_list_item), parent,
					false);

			holder.itemsUserIcon = (ImageView) view.findViewById(utils
					.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) view.findViewById(utils
					.getViewId(R.id.itemsName));
			holder.itemsTime = (TextView) view.findViewById(utils
					.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) view.findViewById(utils
					.getViewId(R.id.itemsContent));

			holder.itemsTitle = (TextView) view.findViewById(utils
					.getViewId(R.id.itemsTitle));

			holder.praiseNames = (TextView) view.findViewById(utils
					.getViewId(R.id.praiseNames));
			holder.comment = (LinearLayout) view.findViewById(utils
					.getViewId(R.id.comment));
			holder.commentImage = (RelativeLayout) view.findViewById(utils
					.getViewId(R.id.commentImage));
			holder.imgGridView = (GridView) view.findViewById(utils
					.getViewId(R.id.img_grid));
			holder.commentName = (TextView) view.findViewById(utils
					.getViewId(R.id.commentName));
			holder.commentTime = (TextView) view.findViewById(utils
					.getViewId(R.id.commentTime));
			holder.commentContent = (TextView) view.findViewById(utils
					.getViewId(R.id.commentContent));
			holder.moreButton = (Button) view.findViewById(utils
					.getViewId(R.id.moreButton));
			holder.praise = (LinearLayout) view.findViewById(utils
					.getViewId(R.id.praise));
			holder.likeView = view.findViewById(utils
					.getViewId(R.id.likeView));
			holder.commentView = view.findViewById(utils
					.getViewId(R.id.commentView));
			holder.shareView = view.findViewById(utils
					.getViewId(R.id.shareView));
			holder.likeIcon = (ImageButton) view.findViewById(utils
					.getViewId(R.id.likeIcon));
			holder.likeText = (TextView) view.findViewById(utils
					.getViewId(R.id.likeText));
			holder.commentListView = (ListView) view.findViewById(utils
					.getViewId(R.id.commentListView));
			view.setTag(holder);

			// This one object is tagged onto many views below. Entries put into it later, such as
			// isLike or likeIcon, are therefore also seen through views that were tagged earlier.
			Dictionary dic = new Dictionary();
			dic.put("id", JSONHelper.getString(obj, "id"));
			dic.put("time", JSONHelper.getString(obj, "time"));

			dic.put("itemsImg", JSONHelper.getString(obj, "itemsImg"));

			dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));

			dic.put("isLike", JSONHelper.getBoolean(obj, "isLike"));
			dic.put("name", JSONHelper.getString(obj, "name"));

			dic.put("itemsTitle", JSONHelper.getString(obj, "itemsTitle"));

			dic.put("commentId", JSONHelper.getString(obj, "commentId"));
			dic.put("commentName", JSONHelper.getString(obj, "commentName"));
			dic.put("commentTime", JSONHelper.getString(obj, "commentTime"));

			// The comment list view and praise container go into the tag too, so this row's
			// comment list and praise area can be reached from any tagged view.
			dic.put("listView", holder.commentListView);
			dic.put("praise", holder.praise);

			String userIcon = JSONHelper.getString(obj, "userIcon");

			holder.itemsName.setText(JSONHelper.getString(obj, "name"));

			String sendTime = JSONHelper.getString(obj, "time");

			if (StringHelper.isNotNullAndEmpty(sendTime)) {
				sendTime = DateHelper.toDescription(sendTime,
						"yyyy-MM-dd HH:mm:ss");
			} else {
				sendTime = "";
			}

			holder.itemsTime.setText(sendTime);

			// A countCommnet value of exactly the string "1" draws the content in fake bold. Any
			// other value, including a missing key, clears it.
			if ("1".equals(JSONHelper.getString(obj, "countCommnet"))) {
				holder.itemsContent.getPaint().setFakeBoldText(true);
			} else {
				holder.itemsContent.getPaint().setFakeBoldText(false);
			}

			holder.itemsContent.setText(JSONHelper
					.getString(obj, "itemsContent"));

			holder.itemsContent.setTag(dic);

			holder.commentView.setOnClickListener(momentsFragment);

			holder.itemsTitle.setText(JSONHelper.getString(obj, "itemsTitle"));

			holder.itemsTitle.setTag(dic);

			String praiseNames = JSONHelper.getString(obj, "praiseNames");

			if (StringHelper.isNotNullAndEmpty(praiseNames)) {
				holder.praiseNames.setText(praiseNames);
				holder.praise.setVisibility(View.VISIBLE);
			} else {
				holder.praise.setVisibility(View.GONE);
			}

			// The image grid is shown only for a non-empty itemsImg array, each time with a new
			// MomentsImgGridAdapter over that array.
			JSONArray imgArray = JSONHelper.getJSONArray(obj, "itemsImg");

			if (imgArray != null && imgArray.length() > 0) {
				MomentsImgGridAdapter imgGridViewAdaper = new MomentsImgGridAdapter(
						momentsFragment, imgArray);
				holder.imgGridView.setAdapter(imgGridViewAdaper);

				holder.imgGridView.setVisibility(View.VISIBLE);
			} else {

				holder.imgGridView.setVisibility(View.GONE);
			}

			// A missing isLike key defaults to true here, so such a post shows as already liked.
			// The tag's isLike entry is replaced by the string "true" or "false", which overrides
			// the boolean put earlier.
			if (JSONHelper.getBoolean(obj, "isLike", true)) {
				holder.likeIcon.setImageDrawable(momentsFragment.getResources()
						.getDrawable(
								utils.getDrawableId(R.drawable.moments_like_down)));

				holder.likeText.setText("已赞");

				dic.put("isLike", "true");
			} else {
				holder.likeIcon.setImageDrawable(momentsFragment.getResources()
						.getDrawable(
								utils.getDrawableId(R.drawable.moments_like_up)));
				holder.likeText.setText("赞");

				dic.put("isLike", "false");
			}

			JSONArray comment = JSONHelper.getJSONArray(obj, "comment");

			// Only the first comment is shown inline. A JSONException while reading it skips the
			// rest of this block, including making the comment area visible.
			if (comment != null && comment.length() != 0) {

				try {
					holder.commentName.setText(JSONHelper.getString(
							comment.getJSONObject(0), "commentName") + ":");

					String time = JSONHelper.getString(
							comment.getJSONObject(0), "commentTime");

					if (StringHelper.isNotNullAndEmpty(time)) {
						time = DateHelper.toDescription(time,
								"yyyy-MM-dd HH:mm:ss");
					} else {
						time = "";
					}

					holder.commentTime.setText(time);
					holder.commentContent.setText(JSONHelper.getString(
							comment.getJSONObject(0), "commentContent"));

					holder.commentImage.setTag(dic);
					holder.commentImage.setOnClickListener(momentsFragment);
					holder.commentContent.setTag(dic);
					holder.commentContent.setOnClickListener(momentsFragment);

					holder.comment.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// With more than one comment, the full array goes into the tag under comment and
				// the more button appears. With exactly one comment, the more button is hidden.
				if (comment.length() > 1) {

					dic.put("comment", JSONHelper
							.getJSONArray(obj, "comment"));

					holder.moreButton.setVisibility(View.VISIBLE);
				} else {
					holder.moreButton.setVisibility(View.GONE);
				}

			} else {
				holder.comment.setVisibility(View.GONE);
			}

			// A userIcon that is not already a complete URL is treated as a server-relative path.
			if (!Utils.isQualifiedUrl(userIcon)) {
				userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
			}
			imageDownloader.display(holder.itemsUserIcon, userIcon);

			holder.moreButton.setTag(dic);
			holder.moreButton.setOnClickListener(momentsFragment);

			// The like icon, its label and the praise names are added so these views can be
			// reached from the tag of any clickable view in the row.
			dic.put("likeIcon", holder.likeIcon);
			dic.put("likeText", holder.likeText);
			dic.put("praiseNames", holder.praiseNames);

			holder.likeView.setTag(dic);
			holder.likeView.setOnClickListener(momentsFragment);
			holder.commentView.setTag(dic);
			holder.commentView.setOnClickListener(momentsFragment);
			holder.shareView.setTag(dic);
			holder.shareView.setOnClickListener(momentsFragment);
		}

		return view;
	}

	static class ViewHolder {
		ImageView itemsUserIcon;
		TextView itemsName;
		TextView itemsTime;
		TextView itemsContent;
		LinearLayout comment;
		TextView commentContent;
		TextView commentTime;
		TextView commentName;
		ListView commentListView;
		TextView itemsTitle;

		Button moreButton;
		TextView praiseNames;
		LinearLayout praise;

		GridView imgGridView;
		RelativeLayout commentImage;

		View likeView;
		View commentView;
		View shareView;

		ImageButton likeIcon;
		TextView likeText;

	}

}
