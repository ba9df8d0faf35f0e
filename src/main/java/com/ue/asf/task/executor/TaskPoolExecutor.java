package com.ue.asf.task.executor;

import java.util.concurrent.Executors;

/**
 * 并行执行的任务池: tasks run side by side.
 */
public class TaskPoolExecutor extends TaskExecutor
{

	private static TaskPoolExecutor instance;

	private TaskPoolExecutor()
	{
		super(Executors.newFixedThreadPool(5));
	}

	public static synchronized TaskPoolExecutor getInstance()
	{
		if (instance == null)
		{
			instance = new TaskPoolExecutor();
		}
		return instance;
	}
}
