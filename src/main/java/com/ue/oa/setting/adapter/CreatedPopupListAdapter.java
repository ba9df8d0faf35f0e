/*
 * Shows the name of each FileCategory as a popup menu row for CreatedFileFragment, reusing
 * convertView through an inner ViewHolder.
 */
package com.ue.oa.setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.setting.entity.FileCategory;
import com.ue.oa.setting.fragment.CreatedFileFragment;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class CreatedPopupListAdapter extends BaseAdapter {

	private CreatedFileFragment newInputView;
	private List<FileCategory> list;

	public CreatedPopupListAdapter(CreatedFileFragment myFoundFileFragment,List<FileCategory> list) {
		newInputView = myFoundFileFragment;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FileCategory item = list.get(position);
		ViewHolder holder = null;
		// The inflater is fetched from the fragment's activity on every call, so the fragment must
		// be attached whenever rows are built.
		LayoutInflater inflater = LayoutInflater.from(newInputView
				.getActivity());
		if (view == null) {
			holder = new ViewHolder();
			// Inflated with a null root, so layout attributes on the item's root element are not
			// applied from a parent.
			view = inflater.inflate(utils.getLayoutId(R.layout.created_file_view_popup_menu_item), null);
			holder.uploadTypeName = (TextView) view
					.findViewById(utils.getViewId(R.id.upload_type_item_name));
			holder.imageView = (ImageView) view.findViewById(utils.getViewId(R.id.change_select));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Only the name is bound; the change_select image is looked up but keeps the visibility it
		// has in the layout.
		holder.uploadTypeName.setText(item.getName());

		return view;
	}

	class ViewHolder {

		TextView uploadTypeName;
		ImageView imageView;

	}
}
