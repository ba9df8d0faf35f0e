/*
 * Builds the module buttons for MainSelectedTabFragment, each showing a remote icon and a title
 * from a FragmentItem. Icons load through an ImageDownloader, and paths that are not full URLs get
 * the server base URL prefixed. An item with id 11111 and status false shows the local "add"
 * drawable instead. Clicks on each cell go to the fragment, which reads the tapped item from the
 * view tag.
 */
package com.ue.oa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.bitmap.ImageDownloader;
import com.ue.jsyc.R;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.entity.Item;
import com.ue.oa.fragment.MainSelectedTabFragment;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

public class MainSelectedTabAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private List<FragmentItem> data;
	private LayoutInflater inflater;
	private MainSelectedTabFragment context;

	private ImageDownloader imageDownloader = null;

	public MainSelectedTabAdapter(MainSelectedTabFragment context,
			List<FragmentItem> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context.getActivity());

		// On a failed load, or when no image is given, module icons fall back to the default
		// module icon.
		imageDownloader = new ImageDownloader(context.getActivity(), true);
		imageDownloader.setWidth(100);
		imageDownloader.setHeight(100);
		imageDownloader.setType(1);
		imageDownloader.setLoadingImage(utils
				.getDrawableId(R.drawable.image_loading));
		imageDownloader.setErrorImage(utils
				.getDrawableId(R.drawable.module_default_icon));
		imageDownloader.setNoImage(utils
				.getDrawableId(R.drawable.module_default_icon));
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
		// There is no holder here, so all three views are looked up on every call, whether the
		// cell is new or recycled.
		if (convertView == null) {
			convertView = inflater.inflate(
					utils.getLayoutId(R.layout.main_seleted_tab_button),
					parent, false);
		}
		View itemsImage = convertView
				.findViewById(utils.getViewId(R.id.itemsImage));
		ImageButton tabButton = (ImageButton) convertView.findViewById(utils
				.getViewId(R.id.tabButton));
		TextView itemsName = (TextView) convertView.findViewById(utils
				.getViewId(R.id.view_icon_name));
		Item item = data.get(position);
		String id = (item.getId()) + "";
		// Example: id 11111 with status false gets the add icon. Id 11111 with status true, or any
		// other id, loads its remote icon.
		if (!"11111".equalsIgnoreCase(id) || item.getStatus()) {
			String strIcon = item.getIcon();
			// A value that is not a full URL is treated as a server-relative path and appended to
			// SERVER_BASE_URL.
			if (!Utils.isQualifiedUrl(strIcon)) {
				strIcon = ASFApplication.SERVER_BASE_URL + strIcon;
			}
			imageDownloader.display(tabButton, strIcon);
		} else {
			tabButton.setImageResource(utils
					.getDrawableId(R.drawable.add));
		}
		itemsName.setText(item.getTitle());
		// The tag holds the item so that the fragment's onClick can tell which module was tapped.
		itemsImage.setTag(item);
		itemsImage.setOnClickListener(context);
		return convertView;
	}
}
