package com.ue.asf.activity;

import android.os.Bundle;

import com.ue.asf.task.TaskItem;
import com.ue.asf.task.TaskListener;
import com.ue.asf.task.executor.TaskPoolExecutor;

import xsf.Result;

/**
 * Activity whose data is loaded by a background task when it is created, as DataFragment does.
 */
public abstract class DataActivity extends BaseActivity
{

	protected TaskPoolExecutor taskQueue = null;

	/**
	 * 刷新执行队列
	 */
	protected final TaskItem refreshItem = new TaskItem();

	protected int layoutResId;

	/**
	 * 构造方法
	 * 
	 * @param layoutResID
	 *            ：layoutID
	 */
	public DataActivity(int layoutResID)
	{
		layoutResId = layoutResID;
	}

	/**
	 * 刷新方法
	 */
	protected void refresh()
	{
		taskQueue.execute(refreshItem);
	}

	/***
	 * 刷新回调, runs in the background
	 */
	protected abstract void onRefresh();

	/***
	 * 刷新后回调
	 */
	protected abstract boolean onRefreshed();

	protected void onRefreshUpdated()
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		taskQueue = TaskPoolExecutor.getInstance();

		final DataActivity activity = DataActivity.this;
		refreshItem.setListener(new TaskListener()
		{

			@Override
			public void doing()
			{
				try
				{
					activity.onRefresh();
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
					activity.onRefreshed();
					activity.onRefreshUpdated();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		refresh();
	}
}
