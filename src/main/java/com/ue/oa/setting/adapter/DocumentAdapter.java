/*
 * Builds rows for a document list from JSON objects, turning isBlankView entries into a filler
 * page and the others into a card with time, title and icon. Cards reuse convertView through a
 * ViewHolder tag. The whole entry JSONObject is set as the tag of the content view, whose click
 * listener is the owning DocumentFragment.
 */
package com.ue.oa.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.oa.fragment.DocumentFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 公文适配器
 *
 */
public class DocumentAdapter extends BaseAdapter {
	private Context context;
	private DocumentFragment myFocusFragment;
	private LayoutInflater inflater;
	private List<JSONObject> data;

	private UserIconDownload imageDownloader = null;
	private int blankViewHeight;

	@SuppressWarnings("static-access")
	private static ResourceUtils utils = ResourceUtils.getInstance();

	public DocumentAdapter(DocumentFragment myFocusFragment, List<JSONObject> data) {
		this.myFocusFragment = myFocusFragment;
		this.context = myFocusFragment.getActivity();
		this.data = data;
		this.inflater = (LayoutInflater) myFocusFragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// The inputview_operation_attachment drawable id is handed to the downloader along with
		// the activity.
		int errID = utils.getDrawableId(R.drawable.inputview_operation_attachment);
		imageDownloader = new UserIconDownload(myFocusFragment.getActivity(), errID);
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
		JSONObject obj = data.get(position);

		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
		if (isBlankView) {
			convertView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent,
					false);

			// The height is the stored value minus 95 pixels, so 400 gives 305; the stored value
			// is 0 until setBlankViewHeight is called.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
			convertView.setLayoutParams(lp);
		} else {
			ViewHolder holder = null;
			// 复用的可能是空白页视图，没有ViewHolder时重新创建
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = inflater.inflate(utils.getLayoutId(R.layout.document_item), parent,
						false);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(utils.getViewId(R.id.time));
				holder.title = (TextView) convertView.findViewById(utils.getViewId(R.id.title));

				holder.content = convertView.findViewById(utils.getViewId(R.id.content));
				holder.icon = (ImageView) convertView.findViewById(utils.getViewId(R.id.icon));

				// Tagging the row with the holder lets a later recycled call skip the findViewById
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.time.setText(JSONHelper.getString(obj, "createtime"));
			holder.title.setText(JSONHelper.getString(obj, "title"));

			// The listener and tag are set on every bind, because a recycled holder still holds
			// the previous entry's views.
			holder.content.setOnClickListener(myFocusFragment);

			// A missing icon key passes an empty string to the downloader.
			imageDownloader.display(holder.icon, JSONHelper.getString(obj, "icon", ""));
			holder.content.setTag(obj);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView time;
		TextView title;
		View content;
		ImageView icon;
	}

	/**
	 * 设置空白页高度
	 * */
	public void setBlankViewHeight(int blankViewHeight) {
		this.blankViewHeight = blankViewHeight;
	}
}
