/*
 * Shows a created file's action history as list rows. Each JSON object gives an action name
 * ("actName"), a user ("actUser") and a user icon path ("actUserIcon"). Icons are loaded through
 * UserIconDownload, and relative paths are resolved against the server base URL. Only the first
 * row shows the section title.
 */
package com.ue.oa.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONObject;

public class CreatedFileItemListAdapter extends BaseAdapter {
	private List<JSONObject> data;
	private Context context;
	private LayoutInflater inflater;
	private UserIconDownload imageDownloader = null;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Holds whichever holder getView last used. It is reassigned on every call, not kept per row.
	 */
	ViewHolder holder;

	public CreatedFileItemListAdapter(Context context, List<JSONObject> data) {
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new UserIconDownload(context);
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
		// A new row builds a ViewHolder and stores it as the view's tag. A reused row gets its
		// holder back from the tag instead of calling findViewById again.
		if (convertView == null) {
			convertView = inflater.inflate(utils.getLayoutId(R.layout.oa_created_item), parent, false);
			holder = new ViewHolder();
			holder.itemsUserIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsName));
			holder.itemsContent = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsContent));
			holder.text = (TextView) convertView.findViewById(utils.getViewId(R.id.actTitle));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = data.get(position);
		holder.itemsContent.setText(JSONHelper.getString(obj, "actName"));
		holder.itemsName.setText(JSONHelper.getString(obj, "actUser"));
		// The title shows only at position 0. INVISIBLE rather than GONE keeps the same layout
		// height on every other row.
		int textVisibility = position == 0 ? View.VISIBLE : View.INVISIBLE;
		holder.text.setVisibility(textVisibility);
		
		// A missing key gives an empty string. A value that is not a full URL gets the server base
		// prefix, so "upload/a.jpg" becomes SERVER_BASE_URL + "upload/a.jpg".
		String actUserIcon = JSONHelper.getString(obj, "actUserIcon", "");
		if (!Utils.isQualifiedUrl(actUserIcon)) {
			actUserIcon = new StringBuilder().append(ASFApplication.SERVER_BASE_URL).append(actUserIcon).toString();
		}
		imageDownloader.display(holder.itemsUserIcon, actUserIcon);
		
		return convertView;
	}

	/**
	 * Caches the four child views of one row so a reused row skips the lookups.
	 */
	static class ViewHolder {
		TextView itemsContent;
		TextView itemsName;
		ImageView itemsUserIcon;
		TextView text;
	}
}
