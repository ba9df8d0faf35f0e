/*
 * Flat list adapter over JSON search results in which each entry is either an isBlankView
 * placeholder or a document row showing title and time. Document rows register the owning fragment
 * as the click listener on their content area and set the row's JSON object as that view's tag.
 * The placeholder height comes from setBlankViewHeight, defaulting to 0.
 */
package com.ue.oa.module.knowledge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.module.knowledge.fragment.KnowledgeSearchFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONObject;

public class SearchKnowledgeAdapter extends BaseAdapter{
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private KnowledgeSearchFragment fragment;
	/**
	 * The caller's list is stored directly, so getCount and getItem read its current contents.
	 */
	private List<JSONObject> data;
	private UserIconDownload userIcon;
	private LayoutInflater inflater;
	private int blankViewHeight;

	public SearchKnowledgeAdapter(KnowledgeSearchFragment fragment, List<JSONObject> data){
		userIcon=new UserIconDownload(fragment.getActivity());
		this.fragment=fragment;
		this.data=data;
		// The inflater is taken from the fragment's activity, so the fragment must be attached
		// when the adapter is built.
		inflater = (LayoutInflater) (fragment.getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setBlankViewHeight(int blankViewHeight) {
		this.blankViewHeight = blankViewHeight;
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
		// The id is the row position, so it changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject obj = data.get(position);
		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
		View view;

		if(isBlankView){
			view = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
			// Same 95-pixel deduction as the tree adapter: a height of 600 gives a 505-pixel row.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
			view.setLayoutParams(lp);
		}else {
			// A new row is inflated on every call; convertView is not reused.
			view = inflater.inflate(utils.getLayoutId(R.layout.knowledge_list_item_document), null);
			final ViewHolder holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(utils.getViewId(R.id.title));
			holder.time = (TextView) view.findViewById(utils.getViewId(R.id.time));
			holder.content = (LinearLayout)view.findViewById(utils.getViewId(R.id.content));
			view.setTag(holder);
			holder.title.setText(JSONHelper.getString(obj, "title"));
			holder.time.setText(JSONHelper.getString(obj, "time"));
			// The fragment is passed as the View.OnClickListener for the row's content area.
			holder.content.setOnClickListener(fragment);
			// The row's JSON object is stored as the content view's tag, so the click listener
			// receives the item along with the view.
			holder.content.setTag(obj);
		}
		return view;
	}

	public class ViewHolder {
		TextView title;
		TextView time;
		LinearLayout content;
	}
}
