/*
 * Base class for ListView adapters that turn a list of entities into TreeNode objects through
 * JreduTreeUtil.convertEntityToNodes and serve those nodes by position. getView looks up the node
 * and delegates to the subclass's getConvertView for the row view. setTreeNodes replaces the whole
 * node list and tells the list to redraw.
 */
package com.ue.asf.widget.breadcrumb.node;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BreadcrumbTreeViewAdapter<T> extends BaseAdapter {

    private Context mContext;
    protected LayoutInflater mLayoutInflater;
    private List<TreeNode> mTreeNodes;

    public BreadcrumbTreeViewAdapter(Context context, List<T> treeData) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mTreeNodes = new ArrayList<TreeNode>();

        mTreeNodes.addAll(JreduTreeUtil.convertEntityToNodes(treeData));

    }

    /**
     * Returns the live list, which BreadcrumbTreeView indexes by click position.
     */
    public List<TreeNode> getTreeNodes() {
        return mTreeNodes;
    }

    public void setTreeNodes(List<T> treeData) {
        mTreeNodes.clear();
        mTreeNodes.addAll(JreduTreeUtil.convertEntityToNodes(treeData));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTreeNodes != null ? mTreeNodes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTreeNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever setTreeNodes reorders or replaces
        // the nodes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNode node = mTreeNodes.get(position);
        return getConvertView(node, convertView, parent);
    }

    public abstract View getConvertView(TreeNode node, View convertView, ViewGroup parent);

}
