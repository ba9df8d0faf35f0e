/*
 * A GridView that only passes its context and XML attributes on to GridView.
 */
package com.ue.oa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class OaGridView extends GridView {

	public OaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
