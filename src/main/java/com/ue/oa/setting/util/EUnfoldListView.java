package com.ue.oa.setting.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 展开的分组列表: the expandable counterpart of UnfoldListView, measuring all its rows.
 */
public class EUnfoldListView extends ExpandableListView {

	public EUnfoldListView(Context context) {
		super(context);
	}

	public EUnfoldListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
