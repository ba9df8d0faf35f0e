/*
 * Lists the files related to a form for an XFormRelationFileFragment, as either blank filler rows
 * or file rows with name, time and title. A fresh row is inflated on every call. Each file row is
 * clickable as a whole: its tag is a Dictionary of ids, type, title, moduleId and pid, which the
 * fragment reads in its click handler. The user, attention and attachment icons are always hidden,
 * and the checkbox is looked up but not configured.
 */
package com.ue.oa.xform.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.config.Project;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.xform.fragment.XFormRelationFileFragment;

import java.util.List;

import org.json.JSONObject;

public class XFormRelationFileListAdapter extends BaseAdapter {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	ViewHolder holder;
	private LayoutInflater inflater;
	/**
	 * Taken from the fragment's activity at construction and null-checked before it is used for
	 * text size.
	 */
	private Context context;
	private List<JSONObject> data;
	private XFormRelationFileFragment xFormRelationFileFragment;

	// 空白页高度
	private int blankViewHeight;

	/**
	 * getActivity is used immediately, so the fragment must be attached when the adapter is built.
	 */
	public XFormRelationFileListAdapter(XFormRelationFileFragment xFormRelationFileFragment, List<JSONObject> data) {
		this.xFormRelationFileFragment = xFormRelationFileFragment;
		this.context = xFormRelationFileFragment.getActivity();
		this.data = data;
		inflater = (LayoutInflater) xFormRelationFileFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			convertView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
			// The row height is blankViewHeight minus 95, so setBlankViewHeight(600) gives a
			// 505-pixel filler row. Before any call the base is 0.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, blankViewHeight - 95);
			convertView.setLayoutParams(lp);
		}else {
			// convertView is ignored because rows may use either of two layouts.
			convertView = inflater.inflate(utils.getLayoutId(R.layout.xform_relation_file_list_item), parent, false);
		
			holder = new ViewHolder();
			holder.itemCheckBox = (CheckBox) convertView.findViewById(utils.getViewId(R.id.itemCheckBox));
			holder.itemLinearLayout = (LinearLayout) convertView.findViewById(utils.getViewId(R.id.itemLinearLayout));
			holder.itemsUserIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsName));
			holder.itemsAttachmentIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsAttentionIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.itemsAttentionIcon));
			holder.itemsTime = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) convertView.findViewById(utils.getViewId(R.id.itemsContent));
			
			//大字体
			if(Project.PROJECT_JIANGSU_TONGJI){
				if(context != null){
					int titleTextSize = context.getResources().getDimensionPixelSize(utils.getDimenId(R.dimen.text_size_l));
					holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
				}
			}
			
			// Like the opinion adapter's dictionary, with moduleId and pid added so the fragment
			// can open the related item.
			Dictionary dic = new Dictionary();
			dic.put("id", JSONHelper.getString(obj, "id"));
			dic.put("formId", JSONHelper.getString(obj, "formId"));
			dic.put("info_id", JSONHelper.getString(obj, "info_id"));
			dic.put("type", JSONHelper.getString(obj, "type"));
			dic.put("itemsContent",JSONHelper.getString(obj, "itemsContent"));
			dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
			dic.put("pid", JSONHelper.getString(obj, "pid"));
			
			holder.itemsName.setText(JSONHelper.getString(obj, "name"));
			holder.itemsTime.setText(JSONHelper.getString(obj, "time")); 
			holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));
			
			// The Dictionary takes the row's tag slot, so the ViewHolder is never stored and
			// cannot be recovered from the view.
			convertView.setTag(dic);
			convertView.setOnClickListener(xFormRelationFileFragment);
			
			// All three icons are hidden for every file row.
			holder.itemsAttentionIcon.setVisibility(View.GONE);
			holder.itemsAttachmentIcon.setVisibility(View.GONE);
			holder.itemsUserIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Must be called before a blank row is rendered, or its height is computed from 0.
	 */
	public void setBlankViewHeight(int blankViewHeight) {
		this.blankViewHeight = blankViewHeight;
	}

	static class ViewHolder { 
		LinearLayout itemLinearLayout;
		CheckBox itemCheckBox;
		ImageView itemsUserIcon;
		TextView itemsName;
		ImageView itemsAttentionIcon;
		ImageView itemsAttachmentIcon;
		TextView itemsTime;
		TextView itemsContent;
		Button attentionButton;
	}
}
