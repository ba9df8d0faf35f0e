/*
 * Backs an expandable list of attachment groups: each group is a JSON object whose "name" is the
 * header and whose "document" array supplies the child rows. getChild maps a child position to an
 * array element, in reverse order under one project flag, and getChildView renders the title. It
 * also decides whether to offer deletion, which needs canDelete == 1, a non-null fragment and
 * readOnly false. Deleting is delegated to an AttachmentDeleteListener built with the attachment
 * id, this adapter's type constant and the request extras.
 */
package com.ue.oa.oa.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.config.Project;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.xform.fragment.XFormAttachmentFragment;
import com.ue.oa.xform.misc.AttachmentDeleteListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附件分组列表适配器，每个分组下列出其包含的附件。
 *
 */
public class FilesAttachmentAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Passed to AttachmentDeleteListener as the kind of item being deleted.
	 */
	private static final int ATTACHMENTTYPE = 0x0;
	Context context;
	List<JSONObject> attachmentList;
	private LayoutInflater inflater;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private XFormAttachmentFragment fragment;
	/**
	 * When true, the delete view is hidden on every child, overriding canDelete.
	 */
	private boolean readOnly=false;
	/**
	 * Forwarded untouched to each AttachmentDeleteListener.
	 */
	private Bundle requestExtras;
	
	/**
	 * The context must be able to supply a LayoutInflater, because the inflater is fetched once
	 * here.
	 */
	public FilesAttachmentAdapter(boolean readOnly, Context context, List<JSONObject> attachmentList, XFormAttachmentFragment fragment, Bundle requestExtras) {
		this.context = context;
		this.attachmentList = attachmentList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
		this.readOnly=readOnly;
		this.requestExtras = requestExtras;
	}

	@Override
	public int getGroupCount() {
		return attachmentList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group without a "document" array reports 0 children rather than failing.
		JSONObject attachment = this.attachmentList.get(groupPosition);
		JSONArray jsonArray = JSONHelper.getJSONArray(attachment, "document");
		return jsonArray != null ? jsonArray.length() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return attachmentList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONObject attachment = attachmentList.get(groupPosition);
		JSONArray jsonArray = JSONHelper.getJSONArray(attachment, "document");
		JSONObject data = null;
		// Reversed order under this project flag. With 5 documents, child position 0 maps to index
		// 4 and position 4 maps to index 0.
		if(Project.PROJECT_GD_NBSGD){//倒序显示
			data = JSONHelper.getJSONObject(jsonArray, jsonArray.length()-1-childPosition);
		}else{
			data = JSONHelper.getJSONObject(jsonArray, childPosition);
		}
		
		return data;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids are the display position, not the array index, so under reversed order they differ
	 * from the index used in getChild.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * False because ids are positions and change whenever the lists change.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * 得到分组视图
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, 
			View convertView, ViewGroup parent) {
		
		ViewHolderGroup holderGroup;
		View groupView;
		JSONObject json = (JSONObject)getGroup(groupPosition);//得到组
		// A recycled group view keeps its holder in the tag, so only the text is rebound.
		if(convertView==null){
			//得到视图
			holderGroup = new ViewHolderGroup();
			groupView = inflater.inflate(utils.getLayoutId(R.layout.new_file_list_father_item), parent, false);
			holderGroup.groupTextView = (TextView)groupView.findViewById(utils.getViewId(R.id.fatherName));
			groupView.setTag(holderGroup);
		}else {
			groupView=convertView;
			holderGroup = (ViewHolderGroup) groupView.getTag();
			
			
		}
		String textString = JSONHelper.getString(json, "name");
		holderGroup.groupTextView.setText(textString);
		return groupView;
	}
	/**
	 * 得到一个附件子项的视图
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final View childView;
		ViewHolderChild holderChild;
		final JSONObject json = (JSONObject)getChild(groupPosition, childPosition);//得到子项
		boolean canDelete;
		// Child views are recycled the same way. Every field below is reset on each call, so no
		// stale title or delete state remains.
		if(convertView == null){
			holderChild = new ViewHolderChild();
			childView = inflater.inflate(utils.getLayoutId(R.layout.new_file_child_item), parent, false);
			holderChild.childTextView = (TextView)childView.findViewById(utils.getViewId(R.id.newFileTitle));
			holderChild.deleteView =  childView.findViewById(utils.getViewId(R.id.xform_delete));
			childView.setTag(holderChild);
		}else {
			childView=convertView;
			holderChild=(ViewHolderChild)childView.getTag();
		}
		// Long titles are kept on one line and cut in the middle, which keeps both the start and
		// the file extension visible.
		holderChild.childTextView.setSingleLine();
		holderChild.childTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		String textString = JSONHelper.getString(json, "title");
		holderChild.childTextView.setText(textString);
		// Only canDelete equal to 1 allows deletion; 0, a missing value or any other number hides
		// the delete view.
		int childCanDelete = JSONHelper.getInt(json, "canDelete");
		canDelete = childCanDelete == 1;
		
		// Without a fragment there is nothing to pass to the delete listener, so the delete view
		// stays hidden.
		if(canDelete && fragment!=null){
			holderChild.deleteView.setVisibility(View.VISIBLE);
			long id = JSONHelper.getLong(json, "id");
			holderChild.deleteView.setOnClickListener(new AttachmentDeleteListener(fragment, context,id, ATTACHMENTTYPE,requestExtras));
		}else {
			holderChild.deleteView.setVisibility(View.GONE);
		}
		// Runs after the canDelete branch, so read-only mode hides the delete view even when a
		// listener was just attached.
		if(readOnly){
			holderChild.deleteView.setVisibility(View.GONE);
		}
		
		return childView;
	}
	
	/**
	 * Cached lookups for a recycled child row.
	 */
	static class ViewHolderChild{
		TextView childTextView ;
		View deleteView;
	}
	/**
	 * Cached lookup for a recycled group header.
	 */
	static class ViewHolderGroup{
		TextView groupTextView;
	}
}
