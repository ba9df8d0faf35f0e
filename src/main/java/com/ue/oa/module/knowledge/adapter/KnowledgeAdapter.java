/*
 * Draws rows for a breadcrumb tree list by choosing a layout from each node's tag. A JSONObject
 * tag flagged isBlankView gives a placeholder whose height comes from setBlankViewHeight. A
 * Knowledge tag gives a directory row showing name and count, and any other tag is drawn as a
 * Document row with title and time. setBlankViewHeight should be called before placeholders are
 * drawn, since the height defaults to 0.
 */
package com.ue.oa.module.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.asf.widget.breadcrumb.node.BreadcrumbTreeViewAdapter;
import com.ue.asf.widget.breadcrumb.node.TreeNode;
import com.ue.jsyc.R;
import com.ue.oa.module.knowledge.entity.Document;
import com.ue.oa.module.knowledge.entity.Knowledge;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONObject;

public class KnowledgeAdapter extends BreadcrumbTreeViewAdapter<Object>{

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private UserIconDownload userIcon;
	/**
	 * Pixel height for the placeholder row; 0 until setBlankViewHeight is called.
	 */
	private int blankViewHeight;

	public KnowledgeAdapter(Context mContext, List<Object> treeData) {
		super(mContext, treeData);
		userIcon=new UserIconDownload(mContext);
	}

	@Override
	public View getConvertView(TreeNode node, View convertView, ViewGroup parent) {
		Object nodeTag=node.getTag();
		final UserViewHolder userHolder ;
		final DepartmentViewHolder deptHolder;
		View view;
		if(nodeTag instanceof JSONObject) {
			// A missing flag counts as false.
			boolean isBlankView = JSONHelper.getBoolean((JSONObject) nodeTag, "isBlankView", false);
			if(isBlankView){
				view = mLayoutInflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
				// The row is 95 pixels shorter than the stored height: 800 gives 705, and the
				// default 0 gives -95.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
				view.setLayoutParams(lp);
				return view;
			}
		}
		// convertView is ignored; every call inflates a new row and holder.
		if(nodeTag instanceof Knowledge){
			view =  mLayoutInflater.inflate(utils.getLayoutId(R.layout.knowledge_list_item_dept), null);
			deptHolder=new DepartmentViewHolder();
			deptHolder.deptName = (TextView) view.findViewById(utils.getViewId(R.id.deptName));
			deptHolder.onlineStatus = (TextView) view.findViewById(utils.getViewId(R.id.onlineStatus));
			view.setTag(deptHolder);
			// Exactly one holder is non-null, and that decides the branch below.
			userHolder = null;
		}else{
			view =  mLayoutInflater.inflate(utils.getLayoutId(R.layout.knowledge_list_item_document), null);
			userHolder = new UserViewHolder();
			userHolder.title = (TextView) view.findViewById(utils.getViewId(R.id.title));
			userHolder.time = (TextView) view.findViewById(utils.getViewId(R.id.time));
			view.setTag(userHolder);
			deptHolder = null;
		}
		if(deptHolder != null) {
			Knowledge dept = (Knowledge) nodeTag;
			deptHolder.deptName.setText(dept.getName());
			String count=dept.getCount();
			// A null count is shown as an empty string rather than "null".
			deptHolder.onlineStatus.setText(count==null?"":count);
		}else{
			// Every tag that is not a Knowledge reaches this cast as a Document.
			Document user = (Document) nodeTag;
			userHolder.title.setText(user.getTitle());
			userHolder.time.setText(user.getTime());
		}
		return view;
	}

	public class UserViewHolder {
		TextView title;
		TextView time;
	}

	public class DepartmentViewHolder {
		ImageView collapseImg;
		TextView deptName;
		CheckBox checkedStatus;
		TextView onlineStatus;
	}

	/**
	 * 设置缺省显示面板的高度
	 * @param blankViewHeight
     */
	public void setBlankViewHeight(int blankViewHeight) {
		this.blankViewHeight = blankViewHeight;
	}

}
