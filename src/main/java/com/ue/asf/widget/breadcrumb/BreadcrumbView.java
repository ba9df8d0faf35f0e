/*
 * Shows the breadcrumb trail as a horizontally scrolling bar with one inflated TextView per
 * TreeNode in breadcrumbData. Callers edit the list returned by getBreadcrumbData and then call
 * notifyBreadcrumbDataChanged, which rebuilds all item views from the list. After each new item is
 * laid out, the bar scrolls so that the item's right edge lines up with the screen's right edge.
 * Clicking an item removes every later item from both the views and the data, then reports the
 * clicked node to the listener with frompath true.
 */
package com.ue.asf.widget.breadcrumb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.widget.breadcrumb.node.TreeNode;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class BreadcrumbView extends HorizontalScrollView {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
    private LinearLayout mLinearLayout;
	private BreadcrumbTreeView.OnTreeNodeClickListener mOnTreeNodeClickListener;
    private Context mContext;
    private List<TreeNode> breadcrumbData;
    private int screenWidth;
    public BreadcrumbView(Context context) {
        super(context);
        initView(context, null);
    }
    
    public BreadcrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    
    private void initView(Context context, AttributeSet attrs) {
    	mContext = context;
    	mLinearLayout = new LinearLayout(mContext);
    	mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	int drawableId = utils.getDrawableId(R.drawable.user_block_selector);
    	Drawable d = getResources().getDrawable(drawableId);
    	setBackgroundDrawable(d);
    	addView(mLinearLayout, params);
    	// The screen width is read once here and is used as the viewport width in the scroll
    	// target computed for each item.
    	screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    	breadcrumbData = new ArrayList<TreeNode>();
    	setVerticalScrollBarEnabled(false);
    	setHorizontalScrollBarEnabled(false);
    }
    
    public void setOnTreeNodeClickListener(BreadcrumbTreeView.OnTreeNodeClickListener mOnTreeNodeClickListener) {
    	this.mOnTreeNodeClickListener = mOnTreeNodeClickListener;
    }
    /**
     * This returns the live list rather than a copy, and changes to it are drawn only after
     * notifyBreadcrumbDataChanged.
     */
    public List<TreeNode> getBreadcrumbData() {
    	return breadcrumbData;
    }
    
    public void notifyBreadcrumbDataChanged() {
    	// An empty list clears the previous views and hides the bar.
    	if(breadcrumbData != null) {
    		mLinearLayout.removeAllViews();
    		generateChildView();
    		if(breadcrumbData.size() == 0) {
    			setVisibility(View.GONE);
    		}
    	}
    }
    
    
    private void generateChildView() {
    	int count = breadcrumbData.size();
    	for(int i = 0; i < count; i ++){

			final TextView v = (TextView) LayoutInflater.from(mContext)
    				.inflate(utils.getLayoutId(R.layout.breadcrumb_item_layout), null);
			v.setText(breadcrumbData.get(i).getNodeName());
    		mLinearLayout.addView(v);
    		// Right after addView the child count is at least one, so adding any item makes the
    		// bar visible.
    		if(mLinearLayout.getChildCount() > 0) {
        		setVisibility(View.VISIBLE);
        	} else {
        		setVisibility(View.GONE);
        	}
    		
    		ViewTreeObserver vto = v.getViewTreeObserver(); 
    		// This listener removes itself after its first layout pass. It scrolls
    		// the item's right edge to the screen's right edge. Example: left 900, width 200,
    		// screen 1080 scrolls to 20. HorizontalScrollView clamps negative targets to 0.
    		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
		        @Override 
		        public void onGlobalLayout() { 
		        	int itemWidth = v.getMeasuredWidth();
		        	int left = v.getLeft();
		        	
		        	smoothScrollTo(itemWidth + left - screenWidth, 0);
		        	v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        	} 
    		});
    		
    		v.setOnClickListener(new OnClickListener() {
				// The position is found at click time by searching the current children. index
				// starts at 0 and keeps its last match between clicks.
				int index = 0;
				@Override
				public void onClick(View v) {
					for(int i = 0; i < mLinearLayout.getChildCount(); i ++) {
						if(v == mLinearLayout.getChildAt(i)) {
							index = i;
							break;
						}
					}
					// The node is read before the tail is removed, so the listener gets the
					// clicked node itself.
					TreeNode node = breadcrumbData.get(index);
					// Removes every view after the clicked one. Example: with 5 items and index 1
					// clicked, 3 views are removed, leaving items 0 and 1.
					mLinearLayout.removeViews(index + 1, mLinearLayout.getChildCount() - (index + 1) );
					// The same tail is dropped from the data so that views and list positions stay
					// aligned.
					removeData(index + 1);
					if(mOnTreeNodeClickListener != null) {
						mOnTreeNodeClickListener.onNodeClick(node, index, true);
					}
				}
			});
		}

    }
    
    /**
     * Collects the nodes from index to the end and removes them with removeAll. Example: size 5
     * and index 2 removes items 2, 3 and 4. An index at or past the size removes nothing. Because
     * removeAll matches by equals, an earlier node equal to a tail node is removed as well.
     */
    public void removeData(int index) {
    	List<TreeNode> removeNodes = new ArrayList<TreeNode>();
    	
    	int len = breadcrumbData.size();
    	
    	for(int i = index; i < len ; i ++) {
    		removeNodes.add(breadcrumbData.get(i));
    	}
    	breadcrumbData.removeAll(removeNodes);
    }
    
}
