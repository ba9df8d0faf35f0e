package com.ue.asf.widget.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

/**
 * ListView with pull-down refresh and pull-up (or click) load more. It has exactly one header
 * view, so list positions are one ahead of the adapter's.
 */
public class PullListView extends ListView
{

	private final HeaderView headerView;

	private final FooterView footerView;

	private AbOnListViewListener listener;

	private boolean pullRefreshEnable = true;

	private boolean pullLoadEnable = true;

	private boolean refreshing = false;

	private boolean loading = false;

	private float lastY = -1;

	/** Distance in pixels to pull before a release refreshes or loads. */
	private final int threshold;

	public PullListView(Context context)
	{
		this(context, null);
	}

	public PullListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = new HeaderView(context);
		footerView = new FooterView(context);
		addHeaderView(headerView);
		addFooterView(footerView);
		footerView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startLoadMore();
			}
		});
	}

	public HeaderView getHeaderView()
	{
		return headerView;
	}

	public FooterView getFooterView()
	{
		return footerView;
	}

	public void setAbOnListViewListener(AbOnListViewListener listener)
	{
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable)
	{
		pullRefreshEnable = enable;
		if (!enable)
		{
			headerView.setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable)
	{
		pullLoadEnable = enable;
		footerView.content.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Ends the refresh: the header closes.
	 */
	public void stopRefresh()
	{
		refreshing = false;
		headerView.setState("下拉刷新", false);
		headerView.setVisibleHeight(0);
	}

	/**
	 * Ends the loading: the footer offers more again.
	 */
	public void stopLoadMore()
	{
		loading = false;
		footerView.setState("加载更多", false);
		footerView.setPadding(0, 0, 0, 0);
	}

	private void startRefresh()
	{
		refreshing = true;
		headerView.setVisibleHeight(threshold);
		headerView.setState("正在刷新...", true);
		if (listener != null)
		{
			listener.onRefresh();
		}
	}

	private void startLoadMore()
	{
		if (!pullLoadEnable || loading || refreshing)
		{
			return;
		}
		loading = true;
		footerView.setPadding(0, 0, 0, 0);
		footerView.setState("正在加载...", true);
		if (listener != null)
		{
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = lastY < 0 ? 0 : ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
						&& (headerView.getVisibleHeight() > 0 || deltaY > 0))
				{
					// The header opens at half the finger's speed.
					headerView.setVisibleHeight(headerView.getVisibleHeight() + (int) (deltaY / 2));
					headerView.setState(headerView.getVisibleHeight() > threshold ? "松开刷新" : "下拉刷新", false);
					setSelection(0);
					return true;
				}
				if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1
						&& (footerView.getPaddingBottom() > 0 || deltaY < 0))
				{
					int bottom = Math.max(0, footerView.getPaddingBottom() - (int) (deltaY / 2));
					footerView.setPadding(0, 0, 0, bottom);
					footerView.setState(bottom > threshold ? "松开加载更多" : "加载更多", false);
				}
				break;
			default:
				lastY = -1;
				if (!refreshing && headerView.getVisibleHeight() > 0)
				{
					if (pullRefreshEnable && headerView.getVisibleHeight() > threshold)
					{
						startRefresh();
					}
					else
					{
						headerView.setVisibleHeight(0);
					}
				}
				if (!loading && footerView.getPaddingBottom() > 0)
				{
					if (footerView.getPaddingBottom() > threshold)
					{
						startLoadMore();
					}
					else
					{
						stopLoadMore();
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The pull-down header: a progress bar and a state text, opened to the pulled height.
	 */
	public static class HeaderView extends LinearLayout
	{

		private final LinearLayout content;

		private final ProgressBar progressBar;

		private final TextView textView;

		HeaderView(Context context)
		{
			super(context);
			content = new LinearLayout(context);
			content.setGravity(Gravity.CENTER);
			progressBar = new ProgressBar(context);
			progressBar.setVisibility(View.GONE);
			textView = new TextView(context);
			textView.setText("下拉刷新");
			content.addView(progressBar);
			content.addView(textView);
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
			setVisibleHeight(0);
		}

		public void setHeaderProgressBarDrawable(Drawable drawable)
		{
			progressBar.setIndeterminateDrawable(drawable);
		}

		int getVisibleHeight()
		{
			return getLayoutParams().height;
		}

		void setVisibleHeight(int height)
		{
			getLayoutParams().height = Math.max(0, height);
			content.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
			requestLayout();
		}

		void setState(String text, boolean busy)
		{
			textView.setText(text);
			progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The load-more footer: a progress bar and a state text; a click loads more.
	 */
	public static class FooterView extends LinearLayout
	{

		private final LinearLayout content;

		private final ProgressBar progressBar;

		private final TextView textView;

		FooterView(Context context)
		{
			super(context);
			content = new LinearLayout(context);
			content.setGravity(Gravity.CENTER);
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			content.setPadding(padding, padding, padding, padding);
			progressBar = new ProgressBar(context);
			progressBar.setVisibility(View.GONE);
			textView = new TextView(context);
			textView.setText("加载更多");
			content.addView(progressBar);
			content.addView(textView);
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		public void setFooterProgressBarDrawable(Drawable drawable)
		{
			progressBar.setIndeterminateDrawable(drawable);
		}

		void setState(String text, boolean busy)
		{
			textView.setText(text);
			progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
		}
	}
}
