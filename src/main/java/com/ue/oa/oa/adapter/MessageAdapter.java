/*
 * Builds message-list rows from JSON records. A record flagged "isBlankView" becomes a filler row
 * whose height comes from setBlankViewHeight. Any other record becomes a message row showing the
 * app name, the message title with markup stripped, an unread badge, a send time formatted by
 * record type, and an icon. Each getView call inflates a fresh row rather than reusing
 * convertView. The row's icon comes either from a local resource when Feature.TEST is on, or from
 * one shared ImageDownloader that fetches the image from the server.
 */
package com.ue.oa.oa.adapter;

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

public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private List<JSONObject> mData;
	private ImageDownloader imageDownloader = null;
	private int blankViewHeight;
	
	/**
	 * The downloader is built once and configured for 100x100 images of type 1, with loading,
	 * error and no-image placeholders. It is shared by every row this adapter creates.
	 */
	public MessageAdapter(Context context, List<JSONObject> data) {
		this.mContext= context;
		this.mData = data;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.imageDownloader = new ImageDownloader(mContext, false);
		imageDownloader.setWidth(100);
		imageDownloader.setHeight(100);
		imageDownloader.setType(1);
		imageDownloader.setLoadingImage(utils.getDrawableId(R.drawable.image_loading));
		imageDownloader.setErrorImage(utils.getDrawableId(R.drawable.image_error));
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View itemView;
		JSONObject obj = mData.get(position);
		
		// Records without the "isBlankView" key are treated as normal messages because the lookup
		// defaults to false.
		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
		if (isBlankView) {
			itemView = mInflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
			// The filler row is 3 pixels shorter than the height passed to setBlankViewHeight; for
			// example, 500 gives 497. Until setBlankViewHeight is called the field is 0.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, blankViewHeight - 3); 
			itemView.setLayoutParams(lp);
		} else {
			itemView = mInflater.inflate(utils.getLayoutId(R.layout.oa_message_item), parent, false);
			ViewHolder holder = new ViewHolder();
			holder.itemsIcon  = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsIcon));
			holder.itemsTitle = (TextView)  itemView.findViewById(utils.getViewId(R.id.itemsTitle));
			holder.itemsText  = (TextView)  itemView.findViewById(utils.getViewId(R.id.itemsText));
			holder.itemsTime  = (TextView)  itemView.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsCount  = (TextView)  itemView.findViewById(utils.getViewId(R.id.itemsCount));
			itemView.setTag(holder);
			
			String imageUrl = JSONHelper.getString(obj, "app_icon");
			
			String app_name = JSONHelper.getString(obj, "app_name");
			// An empty or missing app name clears the title, so the row never shows text from
			// another record.
			if (StringHelper.isNotNullAndEmpty(app_name)) {
				holder.itemsTitle.setText(JSONHelper.getString(obj, "app_name"));
			} else {
				holder.itemsTitle.setText("");
			}
			
			String msg_title = JSONHelper.getString(obj, "msg_title");
			// "&nbsp;" is removed, not turned into a space, so "<p>Room&nbsp;3</p>" shows as
			// "Room3".
			if (StringHelper.isNotNullAndEmpty(msg_title)) {
				// strip HTML tags and non-breaking space entities
				msg_title = msg_title.replaceAll("<[^>]*>", "").replaceAll("&nbsp;", "").trim();
				holder.itemsText.setText(msg_title);
			} else {
				holder.itemsText.setText("");
			}
			
			// A missing count reads as 0 and hides the badge. Counts from 1 to 99 are shown as the
			// number, and anything above 99 is capped: 7 shows "7", while 150 shows "99+".
			int newCount  = JSONHelper.getInt(obj, "new_msg_count", 0);
			if (newCount > 0) {
				if (newCount > 99) {
					holder.itemsCount.setText("99+");
				} else {
					holder.itemsCount.setText(Value.getString(newCount));
				}
				
				holder.itemsCount.setVisibility(View.VISIBLE);
			} else {
				holder.itemsCount.setVisibility(View.GONE);
			}
			
			String send_time = JSONHelper.getString(obj, "send_time");
			// The type defaults to "" so that the equals checks below work even when the key is
			// absent.
			String currentType = JSONHelper.getString(obj, "type", "");
			
			// The time format depends on the record's type string. Notice records are formatted
			// with DateHelper.format using a date-only pattern. Calendar records go through
			// DateHelper.toDescription with a date-and-time pattern. Every other type goes through
			// toDescription with a date-only pattern. A missing time is shown as empty text.
			if (StringHelper.isNotNullAndEmpty(send_time)) {
				if (currentType.equals("com.ue.oa.oa.activity.NoticeActivity")) {
					send_time = DateHelper.format(send_time, "yyyy-MM-dd");
				}
				else if (currentType.equals("com.ue.oa.oa.activity.CalendarActivity")) {
					send_time = DateHelper.toDescription(send_time, "yyyy-MM-dd HH:mm");
				}
				else {
					send_time = DateHelper.toDescription(send_time, "yyyy-MM-dd");
				}
			} else {
				send_time = "";
			}
			
			holder.itemsTime.setText(send_time);
			
			// In test mode, "app_icon" is used as a key for a bundled resource, and an empty key
			// leaves the icon unchanged. Otherwise "app_icon" is treated as a path relative to
			// SERVER_BASE_URL and downloaded.
			if (Feature.TEST) {
				if (!TextUtils.isEmpty(imageUrl)) {
					int resId = SystemUtils.getAppIconResource(mContext, imageUrl);
					holder.itemsIcon.setImageResource(resId);
				}
			} else {
				imageUrl = ASFApplication.SERVER_BASE_URL + imageUrl;
				// The shared downloader is pointed at this row's progress bar just before display,
				// so the loading indicator shown belongs to the row being bound.
				imageDownloader.setLoadingView(itemView.findViewById(utils.getViewId(R.id.progressBar)));
				imageDownloader.display(holder.itemsIcon, imageUrl);
			}
		}
		
		return itemView;
	}

	/**
	 * Must be called before the list lays out its filler rows, because getView reads the value
	 * each time it builds a blank row.
	 */
	public void setBlankViewHeight(int height) {
		this.blankViewHeight = height;
	}
	
	/**
	 * Caches the five row widgets looked up at inflation. It is stored as the row's tag.
	 */
	static class ViewHolder {
		ImageView itemsIcon;
		TextView itemsTitle;
		TextView itemsText;
		TextView itemsTime;
		TextView itemsCount;
	}
}
