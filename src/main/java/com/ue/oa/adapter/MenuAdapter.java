/*
 * Fills a list of menu rows from MenuItem entries, each row with a downloaded icon, a title and a
 * counter. Icons are loaded at 24x24, and ic_home is shown while loading, on error or when no icon
 * is given. Icon paths that are not full URLs are prefixed with the server base URL before
 * download.
 */
package com.ue.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.bitmap.ImageDownloader;
import com.ue.jsyc.R;
import com.ue.oa.entity.MenuItem;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private Context context;
	private List<MenuItem> menuItems;

	private ImageDownloader imageDownloader = null;

	public MenuAdapter(Context context, List<MenuItem> menuItems) {
		this.context = context;
		this.menuItems = menuItems;

		imageDownloader = new ImageDownloader(context, true);
		imageDownloader.setWidth(24);
		imageDownloader.setHeight(24);
		imageDownloader.setType(1);
		imageDownloader.setLoadingImage(utils.getDrawableId(R.drawable.ic_home));
		imageDownloader.setErrorImage(utils.getDrawableId(R.drawable.ic_home));
		imageDownloader.setNoImage(utils.getDrawableId(R.drawable.ic_home));
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are reused, but their views are looked up on every call. Passing null as the root
		// inflates the row without layout params from the list.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					utils.getLayoutId(R.layout.drawer_list_item), null);
		}

		ImageView imgIcon = (ImageView) convertView.findViewById(utils
				.getViewId(R.id.icon));
		TextView txtTitle = (TextView) convertView.findViewById(utils
				.getViewId(R.id.title));
		TextView txtCount = (TextView) convertView.findViewById(utils
				.getViewId(R.id.counter));
		
		String icon = menuItems.get(position).getIcon();
		// A relative icon path is made absolute by prepending SERVER_BASE_URL; a full URL is used
		// unchanged.
		if (!Utils.isQualifiedUrl(icon)) {
			icon = ASFApplication.SERVER_BASE_URL + icon;
		}
		imageDownloader.display(imgIcon, icon);
		
		txtTitle.setText(menuItems.get(position).getTitle());

		// displaying count
		// check whether it set visible or not
		if (menuItems.get(position).getCount() > 0) {
			txtCount.setText(String.valueOf(menuItems.get(position).getCount()));
			txtCount.setVisibility(View.VISIBLE);
		} else {
			// hide the counter view
			txtCount.setVisibility(View.GONE);
		}
		return convertView;
	}

}
