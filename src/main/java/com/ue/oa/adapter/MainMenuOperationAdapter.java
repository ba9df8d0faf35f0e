/*
 * Backs the popup menu on the main screen. Each row shows an optional icon and a text taken from a
 * MainMenuOperationItem. Rows are inflated once and reused through a ViewHolder. When
 * Project.PROJECT_JIANGSU_TOBACCO is set, a selector background is applied the first time each row
 * is inflated.
 */
package com.ue.oa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.bitmap.ImageDownloader;
import com.ue.jsyc.R;
import com.ue.oa.config.Project;
import com.ue.oa.entity.MainMenuOperationItem;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

/**
 * 主页面弹出菜单的Adapter
 *
 */
public class MainMenuOperationAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private Context mContext;
	private LayoutInflater mInflater;
	private List<MainMenuOperationItem> mData;

	private ImageDownloader imageDownloader = null;

	public MainMenuOperationAdapter(Context context,
			List<MainMenuOperationItem> data) {
		mContext = context;
		mData = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The downloader is set to 100x100 images, with its type set to 1 and loading, error and
		// no-image placeholders taken from drawables.
		imageDownloader = new ImageDownloader(mContext);
		imageDownloader.setWidth(100);
		imageDownloader.setHeight(100);
		imageDownloader.setType(1);
		imageDownloader.setLoadingImage(utils
				.getDrawableId(R.drawable.image_loading));
		imageDownloader.setErrorImage(utils
				.getDrawableId(R.drawable.image_error));
		imageDownloader.setNoImage(utils
				.getDrawableId(R.drawable.image_no));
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
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with false gives the row layout params from the parent without
			// attaching it; the list attaches the row itself.
			convertView = mInflater.inflate(
					utils.getLayoutId(R.layout.main_popup_menu_add_item),
					parent, false);
			// The background is applied only on first inflation, so recycled rows keep it. Because
			// the flag is a project constant, every row gets the same result.
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				int draId = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
				Drawable d = mContext.getResources().getDrawable(draId);
				convertView.setBackgroundDrawable(d);
			}
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(utils
					.getViewId(R.id.icon));
			holder.text = (TextView) convertView.findViewById(utils
					.getViewId(R.id.text));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainMenuOperationItem data = mData.get(position);
		// An image id of 0 means no icon, so the icon is hidden with GONE and the text takes its
		// space. A nonzero id sets the icon to VISIBLE again, because a recycled row may have been
		// hidden earlier.
		if (data.getImage() == 0) {
			holder.icon.setVisibility(View.GONE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(data.getImage());
		}
		holder.text.setText(data.getContent());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView text;
	}

}
