package com.ue.asf.task.executor;

import java.util.concurrent.Executors;

/**
 * 串行执行的任务队列: tasks run one after another, in the order given.
 */
public class TaskQueueExecutor extends TaskExecutor
{

	private static TaskQueueExecutor instance;

	private TaskQueueExecutor()
	{
		super(Executors.newSingleThreadExecutor());
	}

	public static synchronized TaskQueueExecutor getInstance()
	{
		if (instance == null)
		{
			instance = new TaskQueueExecutor();
		}
		return instance;
	}
}
