package com.ue.asf.task.executor;

import android.os.Handler;
import android.os.Looper;

import com.ue.asf.task.TaskItem;

import java.util.concurrent.ExecutorService;

import xsf.Result;

/**
 * Runs each task's doing() on the executor's threads, then posts update(result) to the main
 * looper.
 */
abstract class TaskExecutor
{

	private final ExecutorService service;

	TaskExecutor(ExecutorService service)
	{
		this.service = service;
	}

	public void execute(final TaskItem item)
	{
		service.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					item.doing();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				final Result result = item.getResult();
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						item.update(result);
					}
				});
			}
		});
	}
}
