package com.ue.asf.task;

import xsf.Result;

/**
 * The work of a TaskItem given from outside: doing() runs on a worker thread, update() then runs
 * on the main thread with the task's result.
 */
public interface TaskListener
{

	void doing();

	void update(Result result);
}
