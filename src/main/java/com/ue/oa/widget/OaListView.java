package com.ue.oa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * Expandable list with pull-to-refresh: pulling down from the top and letting go calls the
 * refresh listener; onRefreshComplete puts the header back.
 */
public class OaListView extends ExpandableListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE = 60;

	private OnRefreshListener refreshListener;
	private TextView header;
	private float downY = -1;
	private boolean refreshing;

	public OaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setPadding(0, 16, 0, 16);
		header.setGravity(android.view.Gravity.CENTER);
		header.setText("下拉刷新");
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && !refreshing && refreshListener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				refreshListener.onRefresh();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
