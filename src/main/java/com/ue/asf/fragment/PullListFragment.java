/*
 * Binds a PullListView to DataFragment's refresh cycle and adds paged loading. It passes
 * refreshed=true to the superclass so the base onCreateView queues no refresh. It then replaces
 * refreshItem's listener with one that resets pageIndex, notifies listAdapter and stops the
 * refresh indicator, and queues the first refresh itself. Pull-down gestures queue refreshItem,
 * and pull-up gestures queue loadMoreItem, which exists only when paged loading is enabled.
 * Subclasses fill the adapter in onRefresh or onLoadMore and return true from onRefreshed or
 * onLoadMored to count a page.
 */
package com.ue.asf.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ab.view.listener.AbOnListViewListener;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.TaskListener;
import com.ue.asf.widget.pullview.PullListView;

import xsf.Result;

abstract public class PullListFragment extends DataFragment
{

	protected PullListView pullListView = null;

	protected BaseAdapter listAdapter;

	/**
	 * 加载更多执行对象
	 */
	private TaskItem loadMoreItem = null;

	private boolean pullLoadEnable = true;

	/**
	 * Counts pages since the last refresh. It is reset to 0 before onRefresh, then raised by one
	 * for each refresh or load-more whose callback returns true with an adapter set, so after a
	 * refresh and two load-mores it reads 3.
	 */
	protected int pageIndex = 0; // 索引

	protected int limit = 20;

	/**
	 * 
	 * @param layoutResID
	 *            ：布局id
	 * @param listResID
	 *            ：列表控件id
	 * @param progressDrawableId
	 *            : 下拉刷新加载图标id
	 * @param pageLoadEnable
	 *            : 上拉加载是否可用
	 */
	public PullListFragment(int layoutResID, int listResID, int progressDrawableId, boolean pageLoadEnable)
	{
		super(layoutResID, true);

		listViewId = listResID;
		this.progressDrawableId = progressDrawableId;

		pullLoadEnable = pageLoadEnable;
	}

	public PullListFragment(int layoutResID, int listResID, int progressDrawableId)
	{
		this(layoutResID, listResID, progressDrawableId, true);
	}

	private int listViewId;

	private int progressDrawableId;

	protected void onRowClick(View view, int position, long id)
	{

	}

	/**
	 * 上拉加载执行回调
	 */
	protected void onLoadMore()
	{

	}

	/**
	 * 上拉加载结束后回调
	 */
	protected boolean onLoadMored()
	{
		return true;
	}

	protected void onLoadMoreUpdated()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final PullListFragment fragment = PullListFragment.this;

		// Must run first, because it creates taskQueue and sets the base refresh listener, which
		// the listener below replaces.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		pullListView = (PullListView) view.findViewById(listViewId);

		pullListView.setDividerHeight(0);// 去掉分割线
		// 能够下拉
		pullListView.setPullRefreshEnable(true);

		// 能够上拉
		pullListView.setPullLoadEnable(pullLoadEnable);

		pullListView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(progressDrawableId));
		pullListView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(progressDrawableId));

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				fragment.onRowClick(view, position, id);
			}
		});

		// 刷新监听
		refreshItem.setListener(new TaskListener()
		{

			@Override
			public void doing()
			{
				try
				{
					// pageIndex is 0 whenever onRefresh runs, so a refresh always restarts the
					// page count.
					pageIndex = 0; // 重置索引
					fragment.onRefresh();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void update(Result result)
			{
				try
				{
					// 刷新
					if (fragment.onRefreshed() && listAdapter != null)
					{
						listAdapter.notifyDataSetChanged();
						pageIndex++;
					}

					fragment.onRefreshUpdated();

					pullListView.stopRefresh();

					if (!isLoaded)
					{
						isLoaded = true;
						fragment.removeProgressDialog();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		if (pullLoadEnable)
		{
			// 初始化加载更多执行项
			loadMoreItem = new TaskItem()
			{
				@Override
				public void doing()
				{
					try
					{
						fragment.onLoadMore();
						// Adds a one-second pause after onLoadMore inside doing; an
						// InterruptedException is caught below like any hook failure.
						Thread.sleep(1000);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void update(Result result)
				{
					try
					{
						// 加载
						if (fragment.onLoadMored() && listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
							pageIndex++;
						}
						// Called whether or not onLoadMored returned true, as is stopLoadMore.
						onLoadMoreUpdated();

						pullListView.stopLoadMore();

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
		}

		// 设置监听
		pullListView.setAbOnListViewListener(new AbOnListViewListener()
		{
			@Override
			public void onRefresh()
			{
				Log.d("debug", "pullListView_onRefresh");
				// 后台执行
				fragment.taskQueue.execute(refreshItem);
			}

			@Override
			public void onLoadMore()
			{
				// Null when paged loading was disabled in the constructor, so pull-up gestures are
				// then ignored.
				if (loadMoreItem != null)
				{
					Log.d("debug", "pullListView_loadMoreItem");
					fragment.taskQueue.execute(loadMoreItem);
				}
			}
		});

		// Queues the initial refresh with the paging listener set above, since the constructor
		// told the superclass not to.
		refresh();

		return view;
	}

}
