/*
 * Hosts a BreadcrumbView trail and links it to a list of tree nodes. setAdater binds the adapter
 * to the list view and installs a click handler. A clicked node whose tag is a Department or
 * Knowledge is appended to the trail and the trail is rebuilt. Every clicked node is then passed
 * to the listener with frompath false. Clicks on the trail reach the same listener with frompath
 * true through BreadcrumbView.
 */
package com.ue.asf.widget.breadcrumb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ue.asf.widget.breadcrumb.node.BreadcrumbTreeViewAdapter;
import com.ue.asf.widget.breadcrumb.node.TreeNode;
import com.ue.asf.widget.pullview.PullListView;
import com.ue.oa.module.knowledge.entity.Knowledge;
import com.ue.oa.user.entity.Department;

public class BreadcrumbTreeView extends LinearLayout {
	private BreadcrumbView mBreadcrumbView;
	
	private ListView mListView;
	private BreadcrumbTreeViewAdapter<?> mAdapter;
	private OnTreeNodeClickListener mOnTreeNodeClickListener;
	public BreadcrumbTreeView(Context context) {
		super(context);
		initView(context, null);
	}
	
	public BreadcrumbTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		mBreadcrumbView = new BreadcrumbView(context, attrs);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mBreadcrumbView, params);
		// This default list is built from the same attributes, so setAdater has a list to bind
		// even when setListView is never called.
		mListView = new ListView(context, attrs);
	}
	
	/**
	 * The listener is also handed to the breadcrumb view, so list clicks and trail clicks share
	 * one callback.
	 */
	public void setOnTreeNodeClickListener(OnTreeNodeClickListener mOnTreeNodeClickListener) {
		this.mOnTreeNodeClickListener = mOnTreeNodeClickListener;
		mBreadcrumbView.setOnTreeNodeClickListener(mOnTreeNodeClickListener);
	}
	
	/**
	 * The adapter and the click handler are attached only inside setAdater, so a list set after it
	 * has neither until setAdater runs again.
	 */
	public void setListView(ListView mListView) {
		this.mListView = mListView;
	}
	
	public void setAdater(BreadcrumbTreeViewAdapter<?> adapter) {
		mAdapter = adapter;
		if(mListView != null) {
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// For a PullListView the click position is moved down by one before the
					// adapter's nodes are read. For example, position 3 reads node 2, and that
					// adjusted value is also what the listener receives.
					if(mListView instanceof PullListView) {
						position--;
					}
					TreeNode node = mAdapter.getTreeNodes().get(position);
					if(node != null) {
						Object nodeTag = node.getTag();
						// Nodes with any other tag type are not added to the trail, but the
						// listener below is still notified.
						if(nodeTag instanceof Department) {
							mBreadcrumbView.getBreadcrumbData().add(node);
							mBreadcrumbView.notifyBreadcrumbDataChanged();
						} else if(nodeTag instanceof Knowledge) {
							mBreadcrumbView.getBreadcrumbData().add(node);
							mBreadcrumbView.notifyBreadcrumbDataChanged();
						}
						
						if(mOnTreeNodeClickListener != null) {
							mOnTreeNodeClickListener.onNodeClick(node, position, false);
						}
					}
					
				}
			});
		}
	}
	
	public BreadcrumbTreeViewAdapter<?> getAdater() {
		return this.mAdapter;
	}
	public interface OnTreeNodeClickListener {
		void onNodeClick(TreeNode node, int position, boolean frompath);
	}
	
	public BreadcrumbView getBreadCrumb() {
	    return mBreadcrumbView;
	}
}
