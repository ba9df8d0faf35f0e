package com.ue.asf.task;

import xsf.Result;

/**
 * A task run by the executors: doing() runs on a worker thread and stores its result with
 * setResult; update(result) then runs on the main thread. Either override both or set a listener.
 */
public class TaskItem
{

	private Result result;

	private TaskListener listener;

	public void doing()
	{
		if (listener != null)
		{
			listener.doing();
		}
	}

	public void update(Result result)
	{
		if (listener != null)
		{
			listener.update(result);
		}
	}

	public Result getResult()
	{
		return result;
	}

	public void setResult(Result result)
	{
		this.result = result;
	}

	public void setListener(TaskListener listener)
	{
		this.listener = listener;
	}
}
