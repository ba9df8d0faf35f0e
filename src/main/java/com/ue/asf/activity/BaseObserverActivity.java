package com.ue.asf.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that observes the program's exit: exit() finishes every running observer activity,
 * which ends the program.
 */
public class BaseObserverActivity extends BaseActivity
{

	private static final List<BaseObserverActivity> observers = new ArrayList<BaseObserverActivity>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		observers.add(this);
	}

	@Override
	protected void onDestroy()
	{
		observers.remove(this);
		super.onDestroy();
	}

	/**
	 * 退出程序
	 */
	public void exit()
	{
		for (BaseObserverActivity activity : new ArrayList<BaseObserverActivity>(observers))
		{
			activity.finish();
		}
	}
}
