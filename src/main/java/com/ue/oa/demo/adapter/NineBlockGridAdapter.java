/*
 * Shows a grid of FragmentItem tiles, each with an icon and a title, for a NineBlockGridFragment.
 * The constructor sets up one ImageDownloader with a size, a type and placeholder images. getView
 * then either shows a local add icon or loads the item's icon URL through that downloader. Each
 * tile's click view carries its FragmentItem as the tag and sends clicks to the fragment.
 */
package com.ue.oa.demo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.bitmap.ImageDownloader;
import com.ue.jsyc.R;
import com.ue.oa.demo.fragment.NineBlockGridFragment;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

public class NineBlockGridAdapter extends BaseAdapter {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private LayoutInflater inflater;
	private List<FragmentItem> data;
	private ImageDownloader imageDownloader = null;
	/**
	 * The fragment has two roles: its Activity is used for inflating and downloading, and it is
	 * the click listener for every tile.
	 */
	private NineBlockGridFragment context = null;

	public NineBlockGridAdapter(NineBlockGridFragment context, List<FragmentItem> data) {
		this.context = context;
		this.data = data;
		// getActivity() is called here, so the fragment must be attached when the adapter is
		// built.
		this.inflater = LayoutInflater.from(context.getActivity());
		this.imageDownloader = new ImageDownloader(context.getActivity(), true);
		// One downloader serves all tiles, so these size, type and placeholder settings apply to
		// every icon in the grid.
		this.imageDownloader.setWidth(100);
		this.imageDownloader.setHeight(100);
		this.imageDownloader.setType(1);
		this.imageDownloader.setLoadingImage(utils.getDrawableId(R.drawable.image_loading));
		this.imageDownloader.setErrorImage(utils.getDrawableId(R.drawable.module_default_icon));
		this.imageDownloader.setNoImage(utils.getDrawableId(R.drawable.module_default_icon));
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled tile keeps its inflated layout, so the layout is inflated only when there is
		// no view to reuse.
		if (convertView == null) {
			convertView = this.inflater.inflate(utils.getLayoutId(R.layout.main_seleted_tab_button), parent, false);
		}
		View imageListView = convertView.findViewById(utils.getViewId(R.id.itemsImage));
		ImageButton imageBtn = (ImageButton) convertView.findViewById(utils.getViewId(R.id.tabButton));
		TextView nameTextView = (TextView) convertView.findViewById(utils.getViewId(R.id.view_icon_name));
		FragmentItem fi = this.data.get(position);
		String id = fi.getId() + "";
		// The id is compared as text. With id 11111 and status false, the tile shows the add
		// drawable. With status true, the same id downloads its icon as usual.
		if ("11111".equalsIgnoreCase(id) && !fi.getStatus()) {
			imageBtn.setImageResource(utils.getDrawableId(R.drawable.add));
		} else {
			String strIcon = fi.getIcon();
			// A relative icon path is prefixed with SERVER_BASE_URL, so "/img/a.png" becomes
			// SERVER_BASE_URL + "/img/a.png". A qualified URL is used unchanged.
			if (!Utils.isQualifiedUrl(strIcon)) {
				strIcon = ASFApplication.SERVER_BASE_URL + strIcon;
			}
			this.imageDownloader.display(imageBtn, strIcon);
		}
		nameTextView.setText(fi.getTitle());
		// The tag is set again on every bind, so a recycled tile reports the item now at this
		// position, not the one it was first built for.
		imageListView.setTag(fi);
		imageListView.setOnClickListener(this.context);
		return convertView;
	}
}
