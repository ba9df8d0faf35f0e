package com.ue.asf.widget.sliding;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab strip over a ViewPager of fragments. A click on a tab or a swipe of the pager changes the
 * page, and the selected tab takes the select colour. Must be shown in a FragmentActivity.
 */
public class SlidingTabView extends LinearLayout
{

	private final HorizontalScrollView tabScroll;

	private final LinearLayout tabLayout;

	private final TabViewPager viewPager;

	private final FragmentPagerAdapter adapter;

	private final List<String> tabTitles = new ArrayList<String>();

	private final List<Fragment> fragments = new ArrayList<Fragment>();

	private final List<TextView> tabItems = new ArrayList<TextView>();

	private int tabTextColor = Color.DKGRAY;

	private int tabSelectColor = Color.BLUE;

	private int tabBackgroundResource;

	private ViewPager.OnPageChangeListener onPageChangeListener;

	public SlidingTabView(Context context)
	{
		this(context, null);
	}

	public SlidingTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);

		// The tabs share the width; when they need more, the strip scrolls.
		tabScroll = new HorizontalScrollView(context);
		tabScroll.setFillViewport(true);
		tabScroll.setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(HORIZONTAL);
		tabScroll.addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		viewPager = new TabViewPager(context);
		// Each pager has its own id, so the fragment tags of two tab views never clash.
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		adapter = new FragmentPagerAdapter(((FragmentActivity) context).getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				return fragments.get(position);
			}

			@Override
			public int getCount()
			{
				return fragments.size();
			}

			@Override
			public long getItemId(int position)
			{
				return System.identityHashCode(fragments.get(position));
			}

			@Override
			public int getItemPosition(Object object)
			{
				int index = fragments.indexOf(object);
				return index >= 0 ? index : POSITION_NONE;
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				updateTabs();
				if (onPageChangeListener != null)
				{
					onPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				if (onPageChangeListener != null)
				{
					onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				if (onPageChangeListener != null)
				{
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/**
	 * Adds a tab for each title, with the fragment at the same index as its page.
	 */
	public void addItemViews(List<String> titles, List<Fragment> fragmentList)
	{
		for (int i = 0; i < titles.size(); i++)
		{
			final TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					viewPager.setCurrentItem(tabItems.indexOf(tab));
				}
			});
			tabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tabItems.add(tab);
			tabTitles.add(titles.get(i));
			fragments.add(fragmentList.get(i));
		}
		adapter.notifyDataSetChanged();
		updateTabs();
	}

	/**
	 * Changes the text a tab shows; its title (getTabItemIndex) stays.
	 */
	public void setTabText(int index, String text)
	{
		tabItems.get(index).setText(text);
	}

	public void removeItemView(int index)
	{
		tabLayout.removeView(tabItems.remove(index));
		tabTitles.remove(index);
		fragments.remove(index);
		adapter.notifyDataSetChanged();
		updateTabs();
	}

	/**
	 * @return the index of the tab with this title, or -1
	 */
	public int getTabItemIndex(String title)
	{
		return tabTitles.indexOf(title);
	}

	public void setCurrentItem(int index)
	{
		viewPager.setCurrentItem(index);
	}

	public ViewPager getViewPager()
	{
		return viewPager;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		onPageChangeListener = listener;
	}

	/**
	 * With false, pages change only by the tabs, not by swiping.
	 */
	public void setPageScrollEnabled(boolean enabled)
	{
		viewPager.scrollEnabled = enabled;
	}

	public void setTabTextColor(int color)
	{
		tabTextColor = color;
		updateTabs();
	}

	public void setTabSelectColor(int color)
	{
		tabSelectColor = color;
		updateTabs();
	}

	public void setTabBackgroundResource(int resid)
	{
		tabBackgroundResource = resid;
		updateTabs();
	}

	public void setTabLayoutBackgroundResource(int resid)
	{
		tabLayout.setBackgroundResource(resid);
	}

	private void updateTabs()
	{
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < tabItems.size(); i++)
		{
			TextView tab = tabItems.get(i);
			if (tabBackgroundResource != 0)
			{
				tab.setBackgroundResource(tabBackgroundResource);
			}
			tab.setSelected(i == current);
			tab.setTextColor(i == current ? tabSelectColor : tabTextColor);
			if (i == current)
			{
				tabScroll.smoothScrollTo(tab.getLeft(), 0);
			}
		}
	}

	private static class TabViewPager extends ViewPager
	{

		private boolean scrollEnabled = true;

		TabViewPager(Context context)
		{
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event)
		{
			return scrollEnabled && super.onInterceptTouchEvent(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			return scrollEnabled && super.onTouchEvent(event);
		}
	}
}
