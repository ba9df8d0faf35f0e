/*
 * Turns each JSON object of the list into one row of three kinds: a blank placeholder when
 * isBlankView is true, an auto-playing PlayView carousel when the object has a non-null "list"
 * array, or a single news row with title, summary and an optional image. Relative image and link
 * paths are prefixed with ASFApplication.SERVER_BASE_URL, and all images load through the one
 * ImageDownloader set up in the constructor. The owner must call setBlankViewHeight before a blank
 * row is drawn, since the field stays 0 until then.
 */
package com.ue.oa.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.bitmap.ImageDownloader;
import com.ue.asf.widget.ListAdapter;
import com.ue.asf.widget.PlayView;
import com.ue.jsyc.R;
import com.ue.oa.news.activity.NewsItemActivity;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.JSONHelper;
import xsf.util.StringHelper;

public class NewsAdapter extends ListAdapter {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	private LayoutInflater inflater;
	/**
	 * Shared by every row, so the 100 by 100 size and the loading, error and no-image drawables
	 * apply to all images.
	 */
	private ImageDownloader imageDownloader = null;
	/**
	 * Height in pixels of the area the blank row should fill, set from outside once layout is
	 * known.
	 */
	private int blankViewHeight; 

	public NewsAdapter(Context context, List<JSONObject> list) {
		super(context, list);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageDownloader = new ImageDownloader(context, false);
		imageDownloader.setType(2);
		imageDownloader.setLoadingImage(utils
				.getDrawableId(R.drawable.image_loading));
		imageDownloader.setErrorImage(utils
				.getDrawableId(R.drawable.image_error));
		imageDownloader.setNoImage(utils.getDrawableId(R.drawable.image_no));
		imageDownloader.setHeight(100);
		imageDownloader.setWidth(100);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so a click handler can read the id as the row's index in the
		// backing list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so each row starts
		// with empty tags and freshly bound data.
		View view = null;
		JSONObject jsonObject = (JSONObject) getItem(position);
		boolean isBlankView = JSONHelper.getBoolean(jsonObject, "isBlankView", false);
		if(isBlankView){
			view = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
			// The blank row is 3 pixels shorter than the stored height, e.g. a 900 pixel area
			// gives an 897 pixel row.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight-3);
			view.setLayoutParams(lp);
		}else{
			// JSONObject.isNull is true both for a missing key and for a JSON null, so only a real
			// "list" value selects the carousel layout.
			boolean isArray = !jsonObject.isNull("list");
			int itemResId = utils.getLayoutId(R.layout.news_listview_item);
			if(isArray){
				itemResId = utils.getLayoutId(R.layout.common_play_view);
			}

			view = inflater.inflate(itemResId, parent, false);

			if(isArray){
				PlayView playView = (PlayView) view.findViewById(utils.getViewId(R.id.playView));

				// The carousel is filled only while its tag is empty; the tag then holds the
				// source array.
				if(playView.getTag() == null){
					JSONArray jsonArray = JSONHelper.getJSONArray(jsonObject, "list");
					playView.setTag(jsonArray);

					for(int i = 0; jsonArray != null && i < jsonArray.length(); i++){
						JSONObject itemsObj = JSONHelper.getJSONObject(jsonArray, i);
						String title = JSONHelper.getString(itemsObj, "title");
						String image = JSONHelper.getString(itemsObj, "image");
						
						// A missing title or the literal text "null" is shown as an empty string.
						if (title == null || "null".equalsIgnoreCase(title)) {
							title = "";
						}
						
						View playViewItem = inflater.inflate(
								utils.getLayoutId(R.layout.common_play_view_item), null);
						ImageView imageView = (ImageView) playViewItem
								.findViewById(utils.getViewId(R.id.item_image));
						TextView textView = (TextView) playViewItem
								.findViewById(utils
										.getViewId(R.id.item_title));
						
						textView.setText(title);

						String newsUrl = JSONHelper.getString(itemsObj, "url");
						// An empty or "null" link becomes "", which makes the click show a toast;
						// a relative link such as "news/1.html" becomes SERVER_BASE_URL followed
						// by "news/1.html".
						if(!StringHelper.isNotNullAndEmpty(newsUrl) || "null".equalsIgnoreCase(newsUrl)){
							newsUrl = "";
						}else if(!Utils.isQualifiedUrl(newsUrl)){
							newsUrl = new StringBuilder(String.valueOf(ASFApplication.SERVER_BASE_URL)).append(newsUrl).toString();
						}
						
						// The anonymous listener can only capture a final local, so the resolved
						// link is copied here for each slide.
						final String url = newsUrl;
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if(StringHelper.isNotNullAndEmpty(url)){
									Intent intent = new Intent();
									intent.putExtra("URL", url);
									intent.setClass(context, NewsItemActivity.class);
									context.startActivity(intent);
								}else{
									SystemUtils.showToast(context, "链接为空！");
								}
							}
						});

						// Unlike the single row, the carousel image is prefixed and displayed
						// without first checking it for empty or "null".
						if (!Utils.isQualifiedUrl(image)) {
							image = new StringBuilder(
									String.valueOf(ASFApplication.SERVER_BASE_URL)).append(image)
									.toString();
						}

						imageDownloader.display(imageView, image);

						playView.addView(playViewItem);
					}

					// Playback starts only after every slide has been added.
					playView.startPlay();
				}
			}else{
				String title = JSONHelper.getString(jsonObject, "title");
				String summary = JSONHelper.getString(jsonObject, "summary");
				String image = JSONHelper.getString(jsonObject, "image");
				String isPicNews = JSONHelper.getString(jsonObject, "isPicNews");
				if (title == null || "null".equalsIgnoreCase(title)) {
					title = "";
				}

				if (summary == null || "null".equalsIgnoreCase(summary)) {
					summary = "";
				}

				TextView titleView = (TextView) view
						.findViewById(utils.getViewId(R.id.item_title));
				TextView summaryView = (TextView) view
						.findViewById(utils.getViewId(R.id.item_summary));
				ImageView imageView = (ImageView) view
						.findViewById(utils.getViewId(R.id.item_image));

				titleView.setText(title);
				summaryView.setText(summary);

				// Visibility is first set from whether an image path is present, and only a
				// present path is prefixed and downloaded.
				if (!"null".equalsIgnoreCase(image) && !StringHelper.isNullOrEmpty(image)) {
					imageView.setVisibility(View.VISIBLE);

					if (!Utils.isQualifiedUrl(image)) {
						image = new StringBuilder(
								String.valueOf(ASFApplication.SERVER_BASE_URL)).append(image)
								.toString();
					}

					imageDownloader.display(imageView, image);
				} else {
					imageView.setVisibility(View.GONE);
				}
				// The isPicNews flag decides the final visibility: empty or "0" hides the image,
				// any other value shows it, whatever the check above set.
				if(StringHelper.isNullOrEmpty(isPicNews) || "0".equals(isPicNews)){
					imageView.setVisibility(View.GONE);
				}else{
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}
		return view;
	}

	/**
	 * Called by NewsFragment from a global layout listener with the measured height of the list
	 * area.
	 */
	public void setBlankViewHeight(int h){
		blankViewHeight = h;
	}
}
