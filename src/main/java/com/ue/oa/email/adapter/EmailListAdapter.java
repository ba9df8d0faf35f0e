/*
 * Shows a list of mail account entries held in a SparseArray. Each entry's value is the displayed
 * name, and its key serves both as the item id and as the selector for the icon. getView reuses
 * rows through a ViewHolder stored as the row's tag, sets the name text, and decodes the icon that
 * getIcon picks from resources. The constructor also configures an ImageDownloader with a 100 by
 * 100 size, a type, and loading, error and empty placeholder images.
 */
package com.ue.oa.email.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.bitmap.ImageDownloader;
import com.ue.jsyc.R;
import com.ue.oa.email.fragment.EmailFragment;
import com.ue.oa.util.ResourceUtils;

public class EmailListAdapter extends BaseAdapter {
	
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	private EmailFragment emailFragment;
	private LayoutInflater inflater;
	private SparseArray<String> list;
	/**
	 * Points at the row most recently bound; every getView call reassigns it, so it only refers to
	 * the current row during that call.
	 */
	private ViewHolder holder;
	private ImageDownloader imageDownloader = null;
	
	public EmailListAdapter(EmailFragment emailFragment,
			SparseArray<String> list) {
		this.emailFragment = emailFragment;
		this.list = list;
		
		inflater = (LayoutInflater) emailFragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		//用户头像下载器
		imageDownloader = new ImageDownloader(emailFragment.getActivity(), true);
		//设置下载图片宽度
		imageDownloader.setWidth(100);
		//设置下载图片高度
		imageDownloader.setHeight(100);
		imageDownloader.setType(1);
		//载入图片
		imageDownloader.setLoadingImage(utils.getDrawableId(R.drawable.image_loading));
		//错误图片
		imageDownloader.setErrorImage(utils.getDrawableId(R.drawable.user_default_icon));
		//设置空白图片
		imageDownloader.setNoImage(utils.getDrawableId(R.drawable.user_default_icon));
	}
	
	@Override
	public int getCount() {
		// A null list yields an empty adapter, so the position-based getters are never called on
		// it.
		return null != list ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// SparseArray positions follow ascending key order, so rows appear sorted by key, not in
		// insertion order.
		return list.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the SparseArray key as the row id; getView passes this id to getIcon.
		return list.keyAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// A row is inflated only when there is no recycled view; otherwise the holder cached in
		// the tag saves the findViewById lookups.
		if (null == convertView) {
			convertView = inflater.inflate(utils.getLayoutId(R.layout.email_list_item),
					parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(utils.getViewId(R.id.icon));
			holder.emailName=(TextView)convertView.findViewById(utils.getViewId(R.id.email_name));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String mailName=(String) getItem(position);
		holder.emailName.setText(mailName);
		int iconId = getIcon(getItemId(position));
		
		// Decodes the chosen drawable resource into a new bitmap each time a row is bound.
		Bitmap bitmap = BitmapFactory.decodeResource(emailFragment.getResources(), iconId);
		holder.icon.setImageBitmap(bitmap);

		return convertView;
	}
	
	static class ViewHolder {
		TextView emailName;
		ImageView icon;
	}
	
	/**
	 * Tests the key against each constant in turn. For example, 800004 gives email_icon_163,
	 * 800001 gives email_icon_zhuh, and any key outside 800001 to 800007 gives email_icon_other.
	 */
	private int getIcon(long mailNameId) {
		
		int iconId = mailNameId==800002?utils
				.getDrawableId(R.drawable.email_icon_qq):mailNameId==800003?utils
						.getDrawableId(R.drawable.email_icon_exchange):
							mailNameId==800004?utils
									.getDrawableId(R.drawable.email_icon_163):mailNameId==800005?utils
											.getDrawableId(R.drawable.email_icon_126):mailNameId==800006?utils
													.getDrawableId(R.drawable.email_icon_gmail):mailNameId==800007?utils
															.getDrawableId(R.drawable.email_icon_outlook):mailNameId==800001?utils
															.getDrawableId(R.drawable.email_icon_zhuh):utils	
				.getDrawableId(R.drawable.email_icon_other);
		
		return iconId;
	}

}
