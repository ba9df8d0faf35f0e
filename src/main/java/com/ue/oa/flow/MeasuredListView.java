package com.ue.oa.flow;

import android.content.Context;
import android.util.AttributeSet;

import com.ue.oa.setting.util.UnfoldListView;

/**
 * 展开的列表 (the name the e-mail settings use for UnfoldListView).
 */
public class MeasuredListView extends UnfoldListView {

	public MeasuredListView(Context context) {
		super(context);
	}

	public MeasuredListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
