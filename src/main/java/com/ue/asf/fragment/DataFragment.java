/*
 * Adds a load cycle to BaseFragment: onCreateView shows a progress dialog, inflates the layout,
 * binds refreshItem to the shared TaskPoolExecutor and, unless the fragment was built as already
 * refreshed, queues one refresh. The task runs onRefresh, then its update step calls onRefreshed
 * and onRefreshUpdated and removes the dialog after the first completed refresh.
 */
package com.ue.asf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.asf.task.TaskItem;
import com.ue.asf.task.TaskListener;
import com.ue.asf.task.executor.TaskPoolExecutor;

import xsf.Result;

public abstract class DataFragment extends BaseFragment
{

	protected TaskPoolExecutor taskQueue = null;

	/**
	 * 刷新执行队列
	 */
	protected final TaskItem refreshItem = new TaskItem();

	/**
	 * 构造方法
	 * 
	 * @param layoutResID
	 *            ：layoutID
	 */
	public DataFragment(int layoutResID)
	{
		this(layoutResID, false);
	}

	/**
	 * 构造方法
	 * 
	 * @param layoutResID
	 *            ：layoutID
	 * @param refreshed
	 *            : 是否刷新过
	 */
	public DataFragment(int layoutResID, boolean refreshed)
	{
		layoutResId = layoutResID;
		this.refreshed = refreshed;
	}

	private boolean refreshed = false;

	protected boolean isLoaded = false;

	/**
	 * 刷新方法
	 */
	protected void refresh()
	{
		// taskQueue is assigned only in onCreateView, so this must not run before the view is
		// created.
		taskQueue.execute(refreshItem);
	}

	protected void onRefreshUpdated()
	{

	}

	/***
	 * 下拉刷新回调
	 */
	protected abstract void onRefresh();

	/***
	 * 刷新后回调
	 */
	protected abstract boolean onRefreshed();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Reset on every view creation so that the dialog shown next is removed by the first
		// refresh after it.
		isLoaded = false;
		showProgressDialog();
		View view = inflater.inflate(layoutResId, container, false);

		taskQueue = TaskPoolExecutor.getInstance();

		final DataFragment fragment = DataFragment.this;
		// 刷新监听
		refreshItem.setListener(new TaskListener()
		{

			@Override
			public void doing()
			{
				try
				{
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
					fragment.onRefreshed();
					fragment.onRefreshUpdated();

					// If either hook above throws, the catch skips this block, leaving isLoaded
					// false and the dialog shown until a later refresh gets through.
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

		if (!refreshed)
		{
			refresh();
			refreshed = true;
		}

		return view;

	}

	protected int layoutResId;
}
