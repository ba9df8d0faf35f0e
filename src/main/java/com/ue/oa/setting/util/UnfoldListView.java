package com.ue.oa.setting.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开的列表: measures all its rows so it can sit inside another list or a scroll view.
 */
public class UnfoldListView extends ListView {

	public UnfoldListView(Context context) {
		super(context);
	}

	public UnfoldListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnfoldListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
