package com.ue.asf.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of views with a page line (one mark per page) at its bottom. addView adds a page and
 * removeAllViews removes them all; startPlay turns the pages by itself.
 */
public class PlayView extends FrameLayout
{

	private static final long PLAY_INTERVAL = 5000;

	private final List<View> pages = new ArrayList<View>();

	private final ViewPager viewPager;

	private final LinearLayout pageLine;

	private Drawable displayImage;

	private Drawable hideImage;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable play = new Runnable()
	{
		@Override
		public void run()
		{
			if (pages.size() > 1)
			{
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
			}
			handler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	private final PagerAdapter adapter = new PagerAdapter()
	{
		@Override
		public int getCount()
		{
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object)
		{
			int index = pages.indexOf(object);
			return index >= 0 ? index : POSITION_NONE;
		}
	};

	public PlayView(Context context)
	{
		this(context, null);
	}

	public PlayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		viewPager = new ViewPager(context);
		viewPager.setAdapter(adapter);
		super.addView(viewPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		pageLine = new LinearLayout(context);
		pageLine.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int) (6 * getResources().getDisplayMetrics().density);
		pageLine.setPadding(padding, padding, padding, padding);
		super.addView(pageLine, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));

		displayImage = dot(Color.WHITE);
		hideImage = dot(Color.GRAY);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				updatePageLine();
			}
		});
	}

	private Drawable dot(int color)
	{
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(color);
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		dot.setSize(size, size);
		return dot;
	}

	/**
	 * Adds the view as the last page.
	 */
	@Override
	public void addView(View page)
	{
		pages.add(page);
		adapter.notifyDataSetChanged();
		updatePageLine();
	}

	/**
	 * Removes all pages.
	 */
	@Override
	public void removeAllViews()
	{
		pages.clear();
		adapter.notifyDataSetChanged();
		updatePageLine();
	}

	public ViewPager getViewPager()
	{
		return viewPager;
	}

	/**
	 * Sets the marks of the current page and of the other pages. With both null, no page line is
	 * shown.
	 */
	public void setPageLineImage(Bitmap display, Bitmap hide)
	{
		displayImage = display == null ? null : new BitmapDrawable(getResources(), display);
		hideImage = hide == null ? null : new BitmapDrawable(getResources(), hide);
		updatePageLine();
	}

	public void setPageLineHorizontalGravity(int gravity)
	{
		pageLine.setGravity(gravity);
	}

	/**
	 * 自动播放: turns to the next page every few seconds, from the last back to the first.
	 */
	public void startPlay()
	{
		handler.removeCallbacks(play);
		handler.postDelayed(play, PLAY_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		handler.removeCallbacks(play);
		super.onDetachedFromWindow();
	}

	private void updatePageLine()
	{
		pageLine.removeAllViews();
		if (displayImage == null && hideImage == null)
		{
			return;
		}
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pages.size(); i++)
		{
			ImageView mark = new ImageView(getContext());
			mark.setImageDrawable(i == viewPager.getCurrentItem() ? displayImage : hideImage);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			pageLine.addView(mark, params);
		}
	}
}
